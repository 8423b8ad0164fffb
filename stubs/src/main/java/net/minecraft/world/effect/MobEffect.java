// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of status effect: a category and the attribute modifiers it applies while active. */
public class MobEffect {
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private String descriptionId;
    private Object effectRenderer;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        initializeClient(properties -> this.effectRenderer = properties);
    }

    /** getCategory */
    public MobEffectCategory m_19483_() { return category; }

    /** addAttributeModifier: the amount is scaled by (amplifier + 1) when applied. */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), this::getDescriptionId, amount, operation));
        return this;
    }

    /** getAttributeModifiers */
    public Map<Attribute, AttributeModifier> m_19485_() { return Collections.unmodifiableMap(attributeModifiers); }

    public double getAttributeModifierValue(int amplifier, AttributeModifier modifier) {
        return modifier.m_22218_() * (amplifier + 1);
    }

    /** Puts this effect's modifiers, scaled for the amplifier, on the entity's attributes. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance instance = entity.m_21051_(e.getKey());
            if (instance == null) continue;
            AttributeModifier m = e.getValue();
            instance.m_22120_(m.m_22209_());
            instance.m_22118_(new AttributeModifier(m.m_22209_(), getDescriptionId() + " " + amplifier,
                    getAttributeModifierValue(amplifier, m), m.m_22217_()));
        }
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance instance = entity.m_21051_(e.getKey());
            if (instance != null) instance.m_22120_(e.getValue().m_22209_());
        }
    }

    /** "effect.<namespace>.<path>" from the effect's registry name. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
            if (id == null) return "effect.unregistered";
            descriptionId = "effect." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    /** getDisplayName */
    public Component m_19482_() { return Component.m_237115_(getDescriptionId()); }

    /** Forge: the items (milk, in the game) that cure this effect. */
    public List<ItemStack> getCurativeItems() { return new ArrayList<>(); }

    /** Forge: hands the effect's client rendering properties over; called once at construction. */
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
    }

    /** Forge: the client rendering properties given in initializeClient, or null. */
    public Object getEffectRendererInternal() { return effectRenderer; }

    @Override public String toString() { return getDescriptionId(); }
}
