// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.csm;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import com.stovetoptoad.jujutsuslop.progression.PlayerProgression;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * A player captured a curse with Cursed Spirit Manipulation: Combat XP (PlayerFame) of half its
 * max health, at least 1, with a "+N Combat XP" note on the action bar; it earns as many training points.
 */
public final class CsmCaptureRewards {
    private CsmCaptureRewards() {
    }

    public static void award(ServerPlayer player, LivingEntity captured) {
        long amount = Math.max(1, Math.round(captured.m_21233_() / 2.0));
        // The only lambda in this class, so it compiles to lambda$award$0.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.PlayerFame += amount;
            vars.syncPlayerVariables(player);
            PlayerProgression.earn(player, amount);
            player.m_5661_(Component.m_237113_("+" + amount + " Combat XP (capture)"), true);
        });
    }
}
