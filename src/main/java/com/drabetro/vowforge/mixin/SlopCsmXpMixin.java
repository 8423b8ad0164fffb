package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.PactXp;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Absorbs the CSM capture reward message into pact XP.
 *
 * <p>The message sent inside the {@code CsmCaptureRewards.award} lambda is
 * handed to {@link PactXp#slopReward} as a capture reward instead of being
 * sent directly.
 */
@Mixin(targets = "com.stovetoptoad.jujutsuslop.csm.CsmCaptureRewards", remap = false)
public abstract class SlopCsmXpMixin {

    @Redirect(method = "lambda$award$0", require = 0, remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;m_5661_(Lnet/minecraft/network/chat/Component;Z)V"))
    private static void vowforge$absorb(ServerPlayer p,
                                        Component msg, boolean overlay) {
        // true marks this as a capture reward. With require = 0, if the lambda or call is not
        // found, the message is sent directly and yields no pact XP.
        PactXp.slopReward(p, msg, overlay, true);
    }
}
