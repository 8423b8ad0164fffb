// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * A melee strike by {@code entity} at (x, y, z): every living entity within 1.5 blocks of the
 * point that it may attack takes its attack damage. Each strike rolls once for a Black Flash
 * (a chance of 0.002), which deals x4.0.
 */
public class RangeAttackProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity striker)) return;
        double damage = striker.m_21133_(Attributes.f_22281_);
        if (Math.random() < 0.002) damage = damage * 4.0;
        DamageSource source = striker instanceof Player player
                ? striker.m_269291_().m_269075_(player) : striker.m_269291_().m_269333_(striker);
        AABB area = new AABB(x, y, z, x, y, z).m_82400_(1.5);
        for (LivingEntity target : world.m_6443_(LivingEntity.class, area, e -> LogicAttackProcedure.execute(world, striker, e)))
            target.m_6469_(source, (float) damage);
    }
}
