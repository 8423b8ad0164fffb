// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Copy (technique 5): a Copy user hit by another's technique copies it while Rika is manifested
 * ({@link RikaManifestedProcedure}): a Copied Cursed Technique tagged with the caster's "skill"
 * goes into the user's inventory.
 */
public class CopyTechniqueProcedure {
    public static void execute(LevelAccessor world, Entity entity, Entity sourceentity) {
        if (!(entity instanceof Player player) || sourceentity == null || sourceentity == entity) return;
        double technique = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> vars.PlayerCurseTechnique).orElse(0.0);
        if (technique != 5 || !RikaManifestedProcedure.execute(world, entity)) return;
        ItemStack copy = new ItemStack(JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get());
        copy.m_41784_().m_128347_("skill", sourceentity.getPersistentData().m_128459_("skill"));
        player.m_150109_().m_36054_(copy);
    }
}
