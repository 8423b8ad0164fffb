// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Hollow Purple, charged while held, then a beam as wide as "Range" (see {@link ChargedSkill}). */
public class HollowPurpleProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (ChargedSkill.tick(entity) > 0) ChargedSkill.beam(world, entity);
    }
}
