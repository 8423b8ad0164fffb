// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of each type. */
public class DamageSources {
    public DamageSources() {}

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(key, direct, causing);
    }

    /** generic */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC, null, null); }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.f_268566_, mob, mob); }

    /** playerAttack */
    public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268464_, player, player); }

    /** indirectMagic */
    public DamageSource m_269104_(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
}
