// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, attributes, status effects and held items. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    /** The damage of the hit that started the current invulnerability window. */
    protected float lastHurt;
    protected boolean dead;
    protected int deathTime;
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

    /** heal */
    public void m_5634_(float amount) {
        if (health > 0.0f) m_21153_(health + amount);
    }

    /**
     * hurt: within the invulnerability window only the part exceeding the last hit counts;
     * armor and Resistance reduce the damage, then health drops; at zero the entity dies.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() || m_21224_()) return false;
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

    protected void actuallyHurt(DamageSource source, float amount) {
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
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

    /** Called once when health reaches zero. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
    }

    /** kill: hurts with the maximum amount */
    @Override
    public void m_6074_() {
        f_19802_ = 0;
        m_6469_(m_269291_().m_269264_(), Float.MAX_VALUE);
    }

    /* ---- effects ---- */

    /** addEffect: a new effect is added; one already active merges (MobEffectInstance.update). */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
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

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Health", FloatTag.valueOf(health));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
    }
}
