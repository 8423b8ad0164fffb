// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Granite Blast (its second form), charged and shot as the first (see {@link GraniteBlastProcedure}). */
public class GraniteBlast2Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        GraniteBlastProcedure.shoot(world, entity, ChargedSkill.tick(entity));
    }
}
