package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.PactXp;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the JujutsuCraft kill announcement through the forge, so the
 * reward line can be shared with pact XP.
 *
 * <p>The fame value written by {@code WhenEntityDieProcedure} is recorded in
 * {@link PactXp#pendingFame}, and the message sent to the player is handed to
 * {@link PactXp#jjcKill} instead of being sent directly.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.WhenEntityDieProcedure", remap = false)
public abstract class JjcKillXpMixin {

    /** Records the value stored at the first {@code PlayerFame} write. */
    @ModifyVariable(method = "execute", index = 8, require = 0, remap = false,
            at = @At(value = "FIELD",
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerFame:D",
                    opcode = Opcodes.PUTFIELD, ordinal = 0))
    private static double vowforge$observeFame(double fame) {
        // This is a static hand-off. The fame value is returned unchanged, so the game's own fame
        // write is unaffected.
        PactXp.pendingFame = fame;
        return fame;
    }

    /** Hands the message to {@link PactXp} instead of sending it directly. */
    @Redirect(method = "execute", require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;m_5661_(Lnet/minecraft/network/chat/Component;Z)V"))
    private static void vowforge$killLine(Player p,
                                          Component msg, boolean overlay) {
        // With require = 0, if the call is not found, the message is sent directly as before and
        // is not shared with pact XP.
        PactXp.jjcKill(p, msg, overlay);
    }
}
