// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Rika's Pure Love beam, cast by {@code entity}. The beam's effect on the world is not modelled by the stand-in. */
public class TechniquePureLoveProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
    }
}
