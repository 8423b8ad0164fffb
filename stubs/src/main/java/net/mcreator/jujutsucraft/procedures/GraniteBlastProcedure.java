// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Granite Blast, charged while held (see {@link ChargedSkill}). Its shot lands on the middle of the
 * first thing in the line of sight (else at full reach), through {@link CannonHitProcedure}, with
 * a blast "Range" of the charge in blocks.
 */
public class GraniteBlastProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        shoot(world, entity, ChargedSkill.tick(entity));
    }

    static void shoot(LevelAccessor world, Entity entity, double charge) {
        if (charge <= 0) return;
        CompoundTag data = entity.getPersistentData();
        Entity aimed = ChargedSkill.aimed(world, entity);
        Vec3 at = aimed == null ? entity.m_20299_(1.0f).m_82549_(entity.m_20154_().m_82490_(ChargedSkill.REACH)) : ChargedSkill.middle(aimed);
        data.m_128347_("Range", charge);
        CannonHitProcedure.execute(world, at.f_82479_, at.f_82480_, at.f_82481_, entity);
    }
}
