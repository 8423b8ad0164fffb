package com.drabetro.vowforge.server;

import net.minecraft.server.level.ServerPlayer;

/** Entry point that delegates to VowEnhance. */
public final class EnhanceCap {
    private EnhanceCap() {}

    /** Same as {@link VowEnhance#requirement}. */
    public static String requirement(ServerPlayer p) {
        // This is a pure pass-through, so any change to the requirement belongs in VowEnhance.
        return VowEnhance.requirement(p);
    }
}
