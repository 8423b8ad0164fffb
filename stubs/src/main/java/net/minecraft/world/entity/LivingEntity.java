// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An entity with health, attributes, status effects and held items. Hurting, dying, healing,
 * jumping and gaining effects post Forge's events on the way, as the game does.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    /** The damage of the hit that started the current invulnerability window. */
    protected float lastHurt;
    protected boolean dead;
    protected int deathTime;
    /** The game time a player last hurt this entity (for "recently hit" drops); -1: never. */
    private ItemStack mainHandItem = ItemStack.f_41583_;
    private ItemStack offHandItem = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        defineAttributes();
        this.health = m_21233_();
    }

    /* ---- attributes ---- */

    /** Gives the entity its attributes; subclasses add theirs or change base values. */
    protected void defineAttributes() {
        attribute(Attributes.f_22276_, 20.0);
        attribute(Attributes.f_22278_, 0.0);
        attribute(Attributes.f_22279_, 0.7);
        attribute(Attributes.f_22284_, 0.0);
    }

    /** Adds the attribute with this base value, or sets the base value of one already there. */
    protected final void attribute(Attribute attribute, double base) {
        attributes.computeIfAbsent(attribute, AttributeInstance::new).setBaseValue(base);
    }

    /** getAttribute: null when this entity does not have the attribute */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        AttributeInstance a = attributes.get(attribute);
        return a == null ? attribute.getDefaultValue() : a.m_22135_();
    }

    /** getArmorValue */
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    /* ---- health ---- */

    /** getHealth */
    public float m_21223_() { return health; }
    /** setHealth: clamped to [0, max health] */
    public void m_21153_(float health) { this.health = Math.max(0.0f, Math.min(health, m_21233_())); }
    /** getMaxHealth */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0.0f; }
    @Override public boolean m_6084_() { return !isRemoved() && health > 0.0f; }

    /** heal: LivingHealEvent may change the amount or cancel the heal. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount > 0.0f && health > 0.0f) m_21153_(health + amount);
    }

    /**
     * hurt: LivingAttackEvent first (canceling stops the hit); within the invulnerability window
     * only the part exceeding the last hit counts; then actuallyHurt. Returns whether it counted.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        float dealt;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            dealt = amount;
            f_19802_ = 20;
        }
        lastHurt = amount;
        f_19864_ = true;
        actuallyHurt(source, dealt);
        return true;
    }

    /**
     * LivingHurtEvent (amount may change, canceling stops it), armor and Resistance, then
     * LivingDamageEvent with the final amount, which is taken from health; at zero the entity dies.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0f) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        LivingDamageEvent damage = new LivingDamageEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount <= 0.0f) return;
        m_21153_(health - amount);
        if (m_21224_()) die(source);
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        float armor = m_21230_();
        float toughness = 0.0f;
        float effective = Math.min(20.0f, Math.max(armor / 5.0f, armor - amount / (2.0f + toughness / 4.0f)));
        return amount * (1.0f - effective / 25.0f);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance == null) return amount;
        int reduction = (resistance.m_19564_() + 1) * 5;
        return Math.max(amount * (25 - reduction) / 25.0f, 0.0f);
    }

    /**
     * Called when health reaches zero: LivingDeathEvent (canceling it keeps the entity alive with
     * whatever health the listeners left), then the drops. The game's loot tables are not modelled,
     * so the drops start empty; LivingDropsEvent's listeners may add some, and unless it is
     * canceled each drop enters the level as an item entity.
     */
    public void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        Level level = m_9236_();
        if (level == null || level.f_46443_) return;
        List<ItemEntity> drops = new ArrayList<>();
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, false)))
            for (ItemEntity drop : drops) level.m_7967_(drop);
    }

    /** kill: hurts with the maximum amount */
    @Override
    public void m_6074_() {
        f_19802_ = 0;
        m_6469_(m_269291_().m_269264_(), Float.MAX_VALUE);
    }

    /** jumpFromGround: the upward jump speed is set, then LivingJumpEvent is posted. */
    public void jumpFromGround() {
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, 0.42, v.f_82481_);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /* ---- effects ---- */

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) { return addEffect(instance, null); }

    /**
     * addEffect: MobEffectEvent.Applicable first (a DENY result keeps the effect off), then
     * MobEffectEvent.Added with the running instance, if any; a new effect is added, one already
     * active merges (MobEffectInstance.update).
     */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) return false;
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance));
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            onEffectAdded(instance);
            return true;
        }
        if (old.update(instance)) {
            onEffectUpdated(old);
            return true;
        }
        return false;
    }

    protected void onEffectAdded(MobEffectInstance instance) {
        instance.m_19544_().addAttributeModifiers(this, instance.m_19564_());
    }

    protected void onEffectUpdated(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        effect.removeAttributeModifiers(this);
        effect.addAttributeModifiers(this, instance.m_19564_());
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        instance.m_19544_().removeAttributeModifiers(this);
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() { return Collections.unmodifiableCollection(activeEffects.values()); }
    /** getActiveEffectsMap */
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) m_21195_(effect);
        return true;
    }

    /** Counts every effect down one tick and removes those that ran out. */
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            if (!instance.tick(this)) {
                it.remove();
                onEffectRemoved(instance);
            }
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        tickEffects();
        if (m_21224_()) tickDeath();
    }

    /** Twenty ticks after death the body leaves the level (players stay until they respawn). */
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /* ---- held items ---- */

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHandItem : offHandItem; }
    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHandItem = stack; else offHandItem = stack;
    }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    /* ---- saving ---- */

    /** Saves health, the attributes (base values and permanent modifiers) and the active effects. */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Health", FloatTag.valueOf(health));
        ListTag attrs = new ListTag();
        for (AttributeInstance a : attributes.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Name", a.getAttribute().getDescriptionId());
            t.m_128347_("Base", a.m_22115_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : a.getPermanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("UUID", m.m_22209_());
                mt.m_128359_("Name", m.m_22214_());
                mt.m_128347_("Amount", m.m_22218_());
                mt.m_128405_("Operation", m.m_22217_().ordinal());
                mods.add(mt);
            }
            t.m_128365_("Modifiers", mods);
            attrs.add(t);
        }
        tag.m_128365_("Attributes", attrs);
        ListTag effects = new ListTag();
        for (MobEffectInstance e : activeEffects.values()) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(e.m_19544_());
            if (id == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", id.toString());
            t.m_128405_("Amplifier", e.m_19564_());
            t.m_128405_("Duration", e.m_19557_());
            t.m_128379_("Ambient", e.m_19571_());
            t.m_128379_("ShowParticles", e.m_19572_());
            t.m_128379_("ShowIcon", e.m_19575_());
            effects.add(t);
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag attrs = tag.m_128437_("Attributes", Tag.TAG_COMPOUND);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag t = attrs.m_128728_(i);
            for (AttributeInstance a : attributes.values()) {
                if (!a.getAttribute().getDescriptionId().equals(t.m_128461_("Name"))) continue;
                a.setBaseValue(t.m_128459_("Base"));
                ListTag mods = t.m_128437_("Modifiers", Tag.TAG_COMPOUND);
                for (int j = 0; j < mods.size(); j++) {
                    CompoundTag mt = mods.m_128728_(j);
                    a.m_22120_(mt.m_128342_("UUID"));
                    a.m_22118_(new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"), mt.m_128459_("Amount"),
                            AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
                }
            }
        }
        ListTag effects = tag.m_128437_("ActiveEffects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag t = effects.m_128728_(i);
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(t.m_128461_("Id")));
            if (effect != null) activeEffects.put(effect, new MobEffectInstance(effect, t.m_128451_("Duration"),
                    t.m_128451_("Amplifier"), t.m_128471_("Ambient"), t.m_128471_("ShowParticles"), t.m_128471_("ShowIcon")));
        }
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
    }
}
