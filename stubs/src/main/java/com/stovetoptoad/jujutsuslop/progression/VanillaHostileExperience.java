// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.progression;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * A player killed a vanilla hostile mob: Combat XP (PlayerFame) of half its max health, at least
 * 1, with a "+N Combat XP" note on the action bar; it earns as many training points.
 */
public final class VanillaHostileExperience {
    private VanillaHostileExperience() {
    }

    public static void killed(ServerPlayer player, LivingEntity victim) {
        JujutsucraftModVariables.PlayerVariables vars =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        long amount = Math.max(1, Math.round(victim.m_21233_() / 2.0));
        vars.PlayerFame += amount;
        vars.syncPlayerVariables(player);
        PlayerProgression.earn(player, amount);
        player.m_5661_(Component.m_237113_("+" + amount + " Combat XP"), true);
    }
}
