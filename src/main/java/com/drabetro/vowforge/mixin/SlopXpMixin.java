package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.PactXp;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Absorbs the hostile-mob kill reward message into pact XP.
 *
 * <p>The message sent by {@code VanillaHostileExperience.killed} is handed to
 * {@link PactXp#slopReward} as a non-capture reward instead of being sent
 * directly.
 */
@Mixin(targets = "com.stovetoptoad.jujutsuslop.progression.VanillaHostileExperience", remap = false)
public abstract class SlopXpMixin {

    @Redirect(method = "killed", require = 0, remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;m_5661_(Lnet/minecraft/network/chat/Component;Z)V"))
    private static void vowforge$aberration(ServerPlayer p,
                                            Component msg, boolean overlay) {
        // false marks this as a non-capture reward. With require = 0, if the call is not found,
        // the message is sent directly and yields no pact XP.
        PactXp.slopReward(p, msg, overlay, false);
    }
}
