package com.drabetro.vowforge.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Terminal effect application for players: drops requests that would not
 * grant anything and caps how long a single effect can last.
 */
public final class Breaks {
    private Breaks() {}

    /** No single effect stays on a player longer than this. */
    public static final int MAX_TICKS = 2400; // 2 minutes

    /** Counts of dropped and capped requests. */
    public static int DROPPED, CAPPED;

    /**
     * Terminal effect apply. Drops null requests and zero/negative
     * durations, and caps the duration. Returns whether the effect went on.
     */
    public static boolean add(ServerPlayer p, MobEffectInstance req) {
        if (req == null || req.m_19557_() <= 0) {
            DROPPED++;
            return false;
        }
        MobEffectInstance out = req;
        // For example, a 6000-tick request goes on as 2400 ticks with the same amplifier and
        // flags.
        if (req.m_19557_() > MAX_TICKS) {
            CAPPED++;
            // A new instance is built, so the caller's request object keeps its duration.
            out = new MobEffectInstance(req.m_19544_(), MAX_TICKS,
                    req.m_19564_(), req.m_19571_(),
                    req.m_19572_(), req.m_19575_());
        }
        return p.m_7292_(out); // forge may veto → false
    }
}
