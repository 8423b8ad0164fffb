// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Each tick of an open domain: every other domain within 10 blocks clashes with it. A side's
 * domain power is ten per point of its max health; a domain whose power falls more than 10 short
 * of this one's collapses (its effect ends).
 */
public class DomainExpansionOnEffectActiveTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity owner)) return;
        MobEffect domain = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
        double domainPower1 = owner.m_21233_() * 10.0;
        for (Entity entityiterator : owner.m_9236_().m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(10.0),
                e -> e != owner && e.m_21023_(domain))) {
            double domainPower2 = ((LivingEntity) entityiterator).m_21233_() * 10.0;
            if (domainPower1 - domainPower2 > 10.0) ((LivingEntity) entityiterator).m_21195_(domain);
        }
    }
}
