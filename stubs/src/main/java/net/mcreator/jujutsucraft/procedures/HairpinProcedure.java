// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Hairpin: the nails planted by {@code entity} go off. The technique's effect on the world is not modelled by the stand-in. */
public class HairpinProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}
