package com.drabetro.vowforge.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Make a vow balance: while its benefit points exceed its restriction points,
 * raise a restriction a step or lower a benefit a step.
 */
public final class VowFit {
    private VowFit() {}

    // Points of a single part at magnitude m.
    static double pts(Comp c, int m) {
        // A single-part vow carries only that part's points, so summing both kinds scores it
        // either way.
        var s = new VowSpec("x", java.util.Map.of(c, m));
        return s.restrictionPoints() + s.benefitPoints();
    }

    public record Result(VowSpec spec, List<String> changes) {}

    public static Result fit(VowSpec in, int grade, Map<String, Integer> vals) {
        return fit(in, grade, vals, true);
    }

    /**
     * @param keepTension when true, restrictions may be raised to balance the vow;
     *                    otherwise only benefits are lowered.
     */
    public static Result fit(VowSpec in, int grade, Map<String, Integer> vals, boolean keepTension) {
        // Mutable magnitudes.
        var m = new LinkedHashMap<Comp, Integer>(in.parts);
        // Clamp every restriction down to its maximum for this grade.
        for (var c : m.keySet())
            if (c.restriction && !c.isCondition() && c.hasMagnitude())
                m.put(c, Math.min(m.get(c), Grading.maxFor(c, grade)));

        // Each pass moves one part by one step or breaks, and 400 bounds the passes.
        for (int guard = 0; guard < 400; guard++) {
            var trial = new VowSpec(in.name, m);
            double over = trial.benefitPoints() - trial.restrictionPoints();
            if (over <= 0) break; // balanced - done

            // 1) Raise the restriction whose next step gains the most points,
            //    if it stays within its maximum.
            Comp raise = null; double raiseGain = 0;
            for (var c : m.keySet()) {
                if (!c.restriction || c.isCondition() || !c.hasMagnitude()) continue;
                // The clamp above keeps restrictions within maxFor, and raises never pass it.
                if (m.get(c) + c.step > Grading.maxFor(c, grade)) continue;
                double gain = pts(c, m.get(c) + c.step) - pts(c, m.get(c));
                if (gain > raiseGain) { raiseGain = gain; raise = c; }
            }
            // With keepTension false, the raise candidate is found but ignored, so only benefits
            // are lowered.
            if (raise != null && keepTension) { m.put(raise, m.get(raise) + raise.step); continue; }

            // 2) Lower a benefit a step: the cheapest step that clears the gap,
            //    else the costliest step.
            Comp best = null, cheap = null; double bestD = 0, minD = Double.MAX_VALUE;
            for (var c : m.keySet()) {
                if (c.restriction || !c.hasMagnitude()) continue;
                // Benefits never drop below c.min.
                if (m.get(c) - c.step < c.min) continue;
                double d = pts(c, m.get(c)) - pts(c, m.get(c) - c.step);
                // cheap is the smallest single step that closes the gap: with over 3 and steps of
                // 2, 4 and 6, it takes 4. If no step closes it, the largest step is used.
                if (d >= over && d < minD) { minD = d; cheap = c; }
                if (d > bestD) { bestD = d; best = c; }
            }
            if (cheap != null) best = cheap;
            // With no lowerable benefit left, the result may still be over budget.
            if (best == null) break; // cannot fit further
            m.put(best, m.get(best) - best.step);
        }

        var changes = new ArrayList<String>();
        for (var e : m.entrySet()) {
            // Original magnitude: from vals when given, else from the input vow.
            int orig = vals != null ? vals.getOrDefault(e.getKey().name(), in.parts.get(e.getKey())) : in.parts.get(e.getKey());
            if (e.getKey().hasMagnitude() && orig != e.getValue())
                changes.add(e.getKey().title + " " + orig + " -> " + e.getValue());
        }
        return new Result(new VowSpec(in.name, m), changes);
    }

    // Parse the comma-separated name:magnitude list after the first '|';
    // malformed entries are skipped.
    public static Map<String, Integer> raw(String text) {
        var m = new LinkedHashMap<String, Integer>();
        // Null text or text without '|' gives an empty map. Entries lacking exactly one ':' or a
        // valid integer are skipped, and later duplicates overwrite earlier ones.
        int start = text == null ? -1 : text.indexOf('|');
        if (start < 0) return m;
        for (var kv : text.substring(start + 1).split(",")) {
            var p = kv.split(":");
            if (p.length == 2) try { m.put(p[0].trim(), Integer.parseInt(p[1].trim())); } catch (NumberFormatException ignored) {}
        }
        return m;
    }
}
