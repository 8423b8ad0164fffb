package com.drabetro.vowforge.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enhancement levels: a per-level magnitude multiplier, the cost of each level, and the
 * magnitude-based amplification of power-side components.
 */
public final class Enhance {

    private Enhance() {}

    /** Shared multiplier per level: ×1.1 — level 10 ≈ ×2.59, level 30 ≈ ×17. Doubling every ~7 levels. */
    public static final double PER_LEVEL = 0.10;

    /** Upper bound for levels. */
    public static final int MAX_LEVEL = Integer.MAX_VALUE;
    /** Ceiling for `mult`. */
    public static final double MAX_MULT = 1_000_000;
    /** Ceiling for a scaled magnitude. */
    public static final int MAX_MAG = 1_250;

    /** Ceiling for `ampLevel`. */
    public static final int MAX_LEVEL_AMP = 250;
    /** Ceiling for the cost of a single level. */
    public static final long MAX_COST = 2_000_000_000L;

    /**
     * Cost of one level: 50·(k²−k+2), saturating at 2·10⁹.
     */
    public static long cost(int level) {
        // Level 0 and negative levels cost nothing.
        if (level <= 0) return 0L;
        double k = level;
        // Examples: level 1 costs 100, level 3 costs 400 and level 10 costs 50·92 = 4600.
        double c = 50 * (k * k - k + 2);
        // Working in double keeps large levels from overflowing. The result saturates at the same
        // 2·10⁹ as MAX_COST, from about level 6325.
        return Double.isFinite(c) && c < MAX_COST ? Math.round(c) : MAX_COST;
    }

    /**
     * Total cost of levels 1..level; summing stops once the total reaches 2·10¹².
     */
    public static long totalCost(int level) {
        double sum = 0;
        // Stopping early keeps large levels from running billions of iterations. The total can
        // exceed 2·10¹² by at most one level's cost.
        for (int i = 1; i <= level; i++) {
            sum += cost(i);
            if (sum >= 2.0e12) break;
        }
        return (long) Math.min(sum, (double) (Long.MAX_VALUE / 2));
    }

    /** Shared multiplier: ×(1.1)^level, finite ceiling to prevent infinite/degenerate values. */
    public static double mult(int level) {
        if (level <= 0) return 1.0;
        // 1.1^10 ≈ 2.59. MAX_MULT is reached at about level 145.
        double m = Math.pow(1.0 + PER_LEVEL, level);
        return Double.isFinite(m) ? Math.min(m, MAX_MULT) : MAX_MULT;
    }

    /**
     * Applies the level multiplier to a base magnitude, rounded and clamped to 0..MAX_MAG.
     */
    public static int scale(int base, int level) {
        // Example: base 20 at level 10 gives 51.87, which rounds to 52.
        double raw = base * mult(level);
        if (!Double.isFinite(raw)) return MAX_MAG;
        // A negative result clamps to 0.
        return (int) Math.max(0, Math.min((long) MAX_MAG, Math.round(raw)));
    }

    /** Scales every magnitude component of a spec by the level; conditions and flags stay as they are. */
    public static Map<Comp, Integer> scaled(VowSpec base, int level) {
        Map<Comp, Integer> out = new LinkedHashMap<>();
        // LinkedHashMap keeps the spec's component order.
        for (Map.Entry<Comp, Integer> e : base.parts.entrySet())
            out.put(e.getKey(), e.getKey().hasMagnitude() && !e.getKey().isCondition()
                ? scale(e.getValue(), level) : e.getValue());
        return out;
    }

    /** Break potency gained per enhancement level. */
    public static final int POTENCY_PER_LEVEL = 5;

    /** Break potency: base potency plus POTENCY_PER_LEVEL per enhancement level, capped at 10000. */
    public static int breakPotency(int basePotency, int enhancementLevel) {
        // 1000·10 = 10000. Long arithmetic keeps a large base potency plus a large enhancement level
        // from overflowing. A negative enhancement level counts as 0.
        return (int) Math.min(1000L * 10, (long) basePotency + (long) POTENCY_PER_LEVEL * Math.max(0, enhancementLevel));
    }

    /**
     * Level of a power-side component from a magnitude, by the component's
     * encoding, capped at MAX_LEVEL_AMP. Flag components only tell zero from non-zero.
     */
    public static int ampLevel(Comp c, int magnitude) {
        // Example with magnitude 37: PCT gives 7, RAW gives 37 and FLAG gives 1. PCT tops out at
        // 1250/5 = 250.
        int k = Math.max(0, Math.min(MAX_MAG, magnitude));
        int level = 0;
        switch (c.encoding) {
            case CompK.PCT: level = k / POTENCY_PER_LEVEL; break;
            case CompK.RAW: level = k; break;
            default: level = k > 0 ? 1 : 0;
        }
        return Math.min(MAX_LEVEL_AMP, level);
    }
}
