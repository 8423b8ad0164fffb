// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Hairpin, one tick of the cast by {@code entity}: "cnt1" counts the cast's ticks. From tick 5 on,
 * one living entity within 32 blocks that carries nails ("Nail" in its persistent data) goes off
 * per tick: its nails are spent and it takes 5 damage per nail. Once none is left, the cast ends.
 */
public class HairpinProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        double tick = data.m_128459_("cnt1");
        data.m_128347_("cnt1", tick + 1);
        if (tick < 5) return;
        List<LivingEntity> nailed = world.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(32),
                e -> e != entity && e.m_6084_() && e.getPersistentData().m_128459_("Nail") > 0);
        if (nailed.isEmpty()) {
            ChargedSkill.end(entity);
            return;
        }
        LivingEntity target = nailed.get(0);
        double nails = target.getPersistentData().m_128459_("Nail");
        target.getPersistentData().m_128347_("Nail", 0);
        target.m_6469_(target.m_269291_().m_269104_(entity, entity), (float) (5 * nails));
    }
}
