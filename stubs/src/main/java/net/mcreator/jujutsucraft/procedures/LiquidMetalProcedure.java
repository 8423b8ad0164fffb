// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.entity.LiquidMetalCreationEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Liquid metal, one tick of the cast by {@code entity}: "cnt1" counts the cast's ticks; on the
 * first, a creation owned by the caster appears at its eyes (it fires the bullets).
 */
public class LiquidMetalProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !(world instanceof Level level)) return;
        CompoundTag data = entity.getPersistentData();
        double tick = data.m_128459_("cnt1");
        data.m_128347_("cnt1", tick + 1);
        if (tick != 0) return;
        LiquidMetalCreationEntity creation = JujutsucraftModEntities.LIQUID_METAL_CREATION.get().m_20615_(level);
        Vec3 eye = entity.m_20299_(1.0f);
        creation.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        creation.getPersistentData().m_128359_("OWNER_UUID", entity.m_20149_());
        level.m_7967_(creation);
    }
}
