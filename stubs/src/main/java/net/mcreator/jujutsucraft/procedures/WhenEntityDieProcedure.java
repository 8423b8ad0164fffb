// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * A player killed {@code entity}: the killer earns Combat XP (PlayerFame) of half the victim's
 * max health, at least 1, and is told the amount in bold on the action bar.
 */
public class WhenEntityDieProcedure {
    public static void execute(LevelAccessor world, Entity entity, Entity sourceentity) {
        if (!(sourceentity instanceof Player player) || !(entity instanceof LivingEntity victim) || player == victim) return;
        JujutsucraftModVariables.PlayerVariables vars =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        double before = vars.PlayerFame;
        double reward = Math.max(1, Math.round(victim.m_21233_() / 2.0));
        vars.PlayerFame = before + reward;
        vars.syncPlayerVariables(player);
        player.m_5661_(Component.m_237113_("Combat XP +\u00A7l" + Math.round(reward) + "\u00A7r"), true);
    }
}
