package com.drabetro.vowforge.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stacking caps for summed vow components, and the drawback points that can no
 * longer take effect because a cap or channel floor is already reached.
 */
public final class StackCaps {
    /** Only plain, summed magnitude components that are not conditions are capped. */
    public static boolean capped(Comp c) {
        // Everything else makes capOf return -1.
        return c.encoding == 0 && c.hasMagnitude() && c.sumStacks && !c.isCondition();
    }

    /** Twice the single-vow max at this grade, scaled and rounded down to a multiple of 5; -1 = uncapped. */
    public static int capOf(Comp c, int grade, int scalePct) {
        if (!capped(c) || scalePct <= 0) return -1;
        // Example: max 28 at 100% gives 56, rounded down to 55; at 75% it gives 42, rounded down
        // to 40.
        long cap2 = Math.round(2.0 * Grading.maxFor(c, grade) * scalePct / 100.0);
        int cap = (int)(cap2 / 5 * 5);
        // Stepped components keep at least min(max, 5): max 2 at 100% rounds 4 down to 0, but the
        // cap stays 2.
        int fl = c.step > 0 ? Math.min(Grading.maxFor(c, grade), 5) : 0;
        return Math.max(fl, cap);
    }

    /** Clamps the raw magnitude map to caps in place; returns the clamped components with their caps. */
    public static Map<Comp, Integer> apply(Map<Comp, Integer> raw, int grade, int scalePct) {
        Map<Comp, Integer> over = new LinkedHashMap<>();
        for (Map.Entry<Comp, Integer> e : raw.entrySet()) {
            int cap = capOf(e.getKey(), grade, scalePct);
            if (cap >= 0 && e.getValue() > cap) {
                over.put(e.getKey(), cap);
                // Mutates the caller's map; only clamped entries are returned.
                e.setValue(cap);
            }
        }
        return over;
    }

    public static int sum(List<VowSpec> vows, Comp c) {
        int s = 0;
        for (VowSpec v : vows) s += v.mag(c);
        return s;
    }

    /** The limit on a restriction's channel; -1 = none. */
    public static int floorOf(Comp c) {
        Comp ch = c.channel();
        if (!c.restriction) return -1;
        if (ch == Comp.LIFE_TOLL) return Totals.limHpLoss;
        if (ch == Comp.SLOW_RECOVERY) return Totals.limCdPen;
        return -1;
    }

    /** Existing drawback magnitude already spent on a channel. */
    public static int channelSum(List<VowSpec> vows, Comp ch) {
        int s = 0;
        for (VowSpec v : vows)
            for (Map.Entry<Comp, Integer> e : v.parts.entrySet())
                if (e.getKey().channel() == ch) s += e.getValue();
        return s;
    }

    /**
     * Drawback points of the candidate that cannot take effect, either because the
     * stacking cap is already reached by the active vows or because the channel's
     * limit is. Room on a channel is shared across the candidate's drawbacks so two
     * drawbacks on one channel aren't both counted as fitting.
     */
    public static int deadDrawbackPoints(List<VowSpec> active, VowSpec cand, int grade, int scalePct) {
        int dead = 0;
        Map<Comp, Integer> usedCh = new HashMap<>(); // channel room already consumed
        for (Map.Entry<Comp, Integer> e : cand.parts.entrySet()) {
            Comp c = e.getKey();
            if (!c.restriction || !c.hasMagnitude() || c.isCondition()) continue;
            int cap = capOf(c, grade, scalePct), fl = floorOf(c);
            if (cap < 0 && fl < 0) continue;
            int room = Integer.MAX_VALUE;
            if (cap >= 0) room = cap - sum(active, c);
            // Channel room also deducts what this candidate's earlier drawbacks already took.
            if (fl >= 0) room = Math.min(room, fl - channelSum(active, c.channel())
                    - usedCh.getOrDefault(c.channel(), 0));
            room = Math.max(0, room);
            int m = e.getValue();
            // Only the fitting slice is booked, so later drawbacks see the room this one really
            // used.
            usedCh.merge(c.channel(), Math.min(m, room), Integer::sum); // dead slice carries no floor room
            if (m <= room) continue;
            // Full cost minus the cost of the fitting part, raised to c.min: m 20, room 5, min 10
            // gives points(20) − points(10).
            dead += c.points(m) - (room <= 0 ? 0 : c.points(Math.max(c.min, room)));
        }
        return dead;
    }

    /** Summed magnitude of the component over the vows and pacts, plus the draft value. */
    public static int stackedWith(List<VowSpec> vows, List<Map.Entry<String, Boolean>> pacts, Comp c, int draft) {
        List<VowSpec> all = new ArrayList<>(vows);
        for (Map.Entry<String, Boolean> e : pacts) {
            Pacts.Pact d = Pacts.ALL.get(e.getKey());
            // Unknown pact names are skipped.
            if (d != null) all.add(d.spec(e.getValue()));
        }
        // The draft counts only for magnitude components.
        return sum(all, c) + (c.hasMagnitude() ? draft : 0);
    }

    private StackCaps() {}
}
