// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** The entity with this UUID in the level, or null (bad UUID, client level, or no such entity). */
public class GetEntityFromUUIDProcedure {
    public static Entity execute(LevelAccessor world, String uuid) {
        if (!(world instanceof ServerLevel level) || uuid == null) return null;
        try {
            return level.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
