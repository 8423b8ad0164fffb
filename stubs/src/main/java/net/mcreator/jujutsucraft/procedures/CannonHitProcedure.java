// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A cannon shot landing at (x, y, z): what the caster may hit with its middle within the caster's "Range" of it takes a technique hit. */
public class CannonHitProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        double range = entity.getPersistentData().m_128459_("Range");
        Vec3 at = new Vec3(x, y, z);
        for (LivingEntity target : world.m_6443_(LivingEntity.class, new AABB(x, y, z, x, y, z).m_82400_(range + 2),
                e -> e.m_6084_() && ChargedSkill.from(e, at) <= range && LogicAttackProcedure.execute(world, entity, e)))
            ChargedSkill.strike(world, entity, target);
    }
}
