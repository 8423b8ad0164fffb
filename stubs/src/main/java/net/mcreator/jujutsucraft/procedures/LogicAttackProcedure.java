// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * May {@code entity} attack {@code entityiterator}? Not itself, not its owner and not what it owns
 * (ownership is the "OWNER_UUID" string in persistent data).
 */
public class LogicAttackProcedure {
    public static boolean execute(LevelAccessor world, Entity entity, Entity entityiterator) {
        if (entity == null || entityiterator == null || entity == entityiterator) return false;
        String owner = entity.getPersistentData().m_128461_("OWNER_UUID");
        if (owner.equals(entityiterator.m_20149_())) return false;
        return !entity.m_20149_().equals(entityiterator.getPersistentData().m_128461_("OWNER_UUID"));
    }
}
