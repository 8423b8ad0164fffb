// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Granite Blast, charged while held (see {@link ChargedSkill}). */
public class GraniteBlastProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        ChargedSkill.tick(entity);
    }
}
