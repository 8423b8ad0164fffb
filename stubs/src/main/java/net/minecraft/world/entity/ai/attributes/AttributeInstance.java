// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** One entity's value of one attribute: a base value and modifiers by UUID. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new LinkedHashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() { return attribute; }

    /** getBaseValue */
    public double m_22115_() { return baseValue; }

    public void setBaseValue(double value) { this.baseValue = value; }

    /** getModifiers */
    public Set<AttributeModifier> m_22122_() { return Collections.unmodifiableSet(new LinkedHashSet<>(modifiers.values())); }

    /** getModifier */
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /** addPermanentModifier: kept when the entity is saved. */
    public void m_22118_(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.add(modifier.m_22209_());
    }

    /** removeModifier */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    public Set<AttributeModifier> getPermanentModifiers() {
        Set<AttributeModifier> out = new LinkedHashSet<>();
        for (UUID id : permanent) out.add(modifiers.get(id));
        return out;
    }

    /** getValue: base plus ADDITION, then plus base times each MULTIPLY_BASE, then times each (1 + MULTIPLY_TOTAL); clamped. */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.sanitizeValue(value);
    }
}
