// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** One instance of damage: its type, the entity that dealt it and the entity directly hitting. */
public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> typeKey, Entity directEntity, Entity causingEntity) {
        this.typeKey = typeKey;
        this.type = DamageTypes.get(typeKey);
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getMsgId */
    public String m_19385_() { return type.msgId(); }

    /** getEntity: the entity responsible (the shooter for a projectile). */
    public Entity m_7639_() { return causingEntity; }

    /** getDirectEntity: the entity that hit (the projectile itself). */
    public Entity m_7640_() { return directEntity; }

    /** is */
    public boolean m_276093_(ResourceKey<DamageType> key) { return typeKey == key; }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
