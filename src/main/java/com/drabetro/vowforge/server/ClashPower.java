package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Technique power in clashes: CLASH_MASTERY raises a side's power,
 * CLASH_WEAKNESS lowers it, and the clash margin is recomputed with
 * each side's damage scaled by its factor.
 */
public final class ClashPower {
    private ClashPower() {}

    /** Lowest technique-power factor a side can drop to. */
    public static final double MIN_FACTOR = 0.25;

    /** 1 + (mastery − weakness)/100 technique-power multiplier. */
    public static double factor(Entity e) {
        // Anything that is not a living entity stays at neutral power.
        if (!(e instanceof LivingEntity le)) return 1;
        try {
            Totals t = VowEffects.totals(le);
            int m = t.mag(Comp.CLASH_MASTERY);
            int w = t.mag(Comp.CLASH_WEAKNESS);
            // Mastery 20 with weakness 5 gives 1.15. Weakness 100 with no mastery would give 0,
            // which is clamped to 0.25.
            return Math.max(MIN_FACTOR, 1 + (m - w) / 100.0);
        } catch (RuntimeException ex) {
            return 1;
        }
    }

    /**
     * Margin with each side's damage swapped for its vow-scaled
     * technique power.
     *
     * Changes nothing when neither side's power moved off 1 —
     * vowless clashes stay untouched.
     */
    public static double margin(double rawMargin, Entity a,
                                double availDmgA,
                                Entity b,
                                double availDmgB) {
        double fa = factor(a), fb = factor(b);
        // factor() returns exactly 1 for vowless sides, so the raw margin passes through
        // unchanged.
        if (fa == 1 && fb == 1) return rawMargin;
        // For example, raw 10, A 40, B 30, fa 1.5, fb 1: 10 + 10 − (60 − 30) = −10. A's extra 20
        // power shifts the margin by 20.
        return rawMargin
                + (availDmgA - availDmgB)
                - (availDmgA * fa - availDmgB * fb);
    }

}
