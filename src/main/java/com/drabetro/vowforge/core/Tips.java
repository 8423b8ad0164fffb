/*
 * Builds the tooltip lines shown for vows, single components and pacts, and formats durations.
 * Each builder returns a new mutable list. Vow and pact tips list their components through prefix,
 * so restrictions, benefits and conditions carry the same marker everywhere.
 */
package com.drabetro.vowforge.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Tooltip text for vows, components and pacts. */
public final class Tips {
    /**
     * Order is fixed: the copied head lines, flavor, premade mechanic, over-budget note, one line
     * per component, points, then the penalty summary for breaking the vow.
     */
    public static List<String> vow(VowSpec spec, Premades.Premade pm, String flavor, List<String> head) {
        List<String> lines = new ArrayList<>(head);
        if (flavor != null && !flavor.isEmpty()) lines.add(flavor); // flavor leads, before any mechanics
        if (pm != null && !pm.mechanic().isEmpty()) lines.add(pm.mechanic());
        if (pm != null && pm.overBudget())
            lines.add("Deliberately over budget; only one Heavenly Restriction vow at a time");
        for (Map.Entry<Comp, Integer> e : spec.parts.entrySet())
            lines.add(prefix(e.getKey()) + e.getKey().describe(e.getValue()));
        lines.add("Points: " + spec.restrictionPoints() + " given / " + spec.benefitPoints() + " spent");
        lines.add("Breaking it: " + Penalty.forVow(spec, pm).summary());
        return lines;
    }

    /** Component tip: effect, points, grade requirement and the max per grade. */
    public static List<String> comp(Comp c, int m, int pg) {
        List<String> tl = new ArrayList<>(List.of(c.describe(m),
                (c.restriction ? "Gives " : "Costs ") + c.points(m) + " points"));
        // Components with grade 0 or below are labelled with the grade-1 name; "Requires" appears
        // only when the component's grade is above the player's grade pg.
        tl.add((c.grade > pg ? "Requires: " : "Unlocked at ") + Comp.GRADES[Math.max(1, c.grade)]);
        if (c.hasMagnitude()) {
            tl.add("Your max (" + Comp.GRADES[pg] + "): " + Grading.maxFor(c, pg) + c.unit.trim());
            StringBuilder lad = new StringBuilder("Max by grade (min " + c.min + c.unit.trim() + "): ");
            // The ladder runs from the component's grade (at least 1) up to 7, with " · " between
            // entries and none after the last.
            for (int gg = Math.max(1, c.grade); gg <= 7; gg++)
                lad.append(Comp.GRADES[gg]).append(" ").append(Grading.maxFor(c, gg)).append(gg < 7 ? " · " : "");
            tl.add(lad.toString());
        }
        if (c.isBlackFlashTier())
            tl.add("One Black Flash effect per vow. All vows together: at most +6 rolls and +20% (x4.8) Black Flash damage.");
        if (c.isCondition())
            tl.add("Condition: this vow's benefits apply only while it holds; restrictions always apply. Narrower = more points.");
        return tl;
    }

    /** Pact tip built from the pact definition alone; {@code extra} lines are prepended. */
    public static List<String> pact(Pacts.Pact d, String... extra) {
        List<String> tip = new ArrayList<>();
        // Null or empty extra strings are skipped.
        for (String e : extra) if (e != null && !e.isEmpty()) tip.add(e);
        tip.add(d.flavor());
        role(tip, d, true);
        // A symmetric pact shows one "Both" block built from side a; an asymmetric pact shows side
        // a, then side b.
        if (!d.symmetric()) role(tip, d, false);
        tip.addAll(d.terms());
        return tip;
    }

    private static void role(List<String> tip, Pacts.Pact d, boolean a) {
        tip.add((d.symmetric() ? "Both" : d.role(a)) + ":");
        for (Map.Entry<Comp, Integer> e : d.spec(a).parts.entrySet())
            tip.add("  " + prefix(e.getKey()) + e.getKey().describe(e.getValue()));
    }

    public static String prefix(Comp c) {
        return c.isCondition() ? "▸ if: " : (c.restriction ? "− " : "+ ");
    }

    /** Formats a duration as mm:ss (h:mm:ss past an hour), rounding up to whole seconds. */
    public static String mmss(long ms) {
        // Negative input counts as zero, and adding 999 before dividing rounds up: 61001 ms gives
        // 62 s, which formats as "01:02", while 3600000 ms gives "1:00:00".
        long s = (Math.max(0, ms) + 999) / 1000;
        long h = s / 3600, m = s / 60 % 60, ss = s % 60;
        return h > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, ss)
                : String.format(Locale.ROOT, "%02d:%02d", m, ss);
    }

    private Tips() {}
}
