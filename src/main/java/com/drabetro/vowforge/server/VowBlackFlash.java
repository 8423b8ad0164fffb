package com.drabetro.vowforge.server;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Tracks the entity whose Black Flash roll is running so the roll can read that
 * player's vow bonuses: extra rolls and the damage multiplier. Stack-based,
 * since these calls can nest; an overflowing stack is reset.
 */
public final class VowBlackFlash {
    /**
     * Holds at most 16 nested rolls; a deeper push clears it.
     */
    private static final Entity[] STACK = new Entity[16];
    private static int depth;
    public static int ROLLS_ADDED, MULT_APPLIED;

    /**
     * The 17th nested push resets and lands in slot 0. Outer pops then stop at depth 0.
     */
    public static void push(Entity e) {
        if (depth >= STACK.length) reset();
        if (depth < STACK.length) STACK[depth] = e;
        depth++;
    }

    public static void pop() {
        // A pop at depth 0 does nothing.
        if (depth > 0 && --depth < STACK.length) STACK[depth] = null;
    }

    /**
     * A non-player roller yields null, so the roll gets 0 extra rolls and a 1.0 multiplier.
     */
    private static ServerPlayer top() {
        int i = depth - 1;
        return (i >= 0 && i < STACK.length && STACK[i] instanceof ServerPlayer p) ? p : null;
    }

    public static int extraRolls() {
        ServerPlayer p = top();
        if (p == null) return 0;
        int e = VowEffects.totals(p).bfRolls();
        // Counts only rolls where a bonus actually applied.
        if (e > 0) ROLLS_ADDED++;
        return e;
    }

    public static double multiplier() {
        ServerPlayer p = top();
        if (p == null) return 1.0;
        double m = VowEffects.totals(p).bfMultiplier();
        if (m > 1.0) MULT_APPLIED++;
        return m;
    }

    public static void reset() {
        Arrays.fill(STACK, null);
        depth = 0;
    }

    private VowBlackFlash() {}
}
