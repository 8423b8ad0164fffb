// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * A Straw Doll nail (skill 3405, the stand-in's own id): the first thing in the caster's line of
 * sight takes a nail ("Nail" + 1, which Hairpin sets off) and a technique hit; the cast ends.
 */
public class StrawDollNailProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        LivingEntity aimed = ChargedSkill.aimed(world, entity);
        if (aimed != null) {
            CompoundTag data = aimed.getPersistentData();
            data.m_128347_("Nail", data.m_128459_("Nail") + 1);
            ChargedSkill.strike(world, entity, aimed);
        }
        ChargedSkill.end(entity);
    }
}
