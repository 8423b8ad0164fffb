package com.drabetro.vowforge.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToIntFunction;

/**
 * One-vow-per-condition / one-vow-per-restriction rule: is a new vow
 * allowed given what's already active?
 */
public final class Uniqueness {

    private Uniqueness() {}

    /** An active vow: its source key plus its spec. */
    public record Entry(String src, VowSpec spec) {}

    /**
     * Identity of a vow independent of its display name: preset vows
     * ("p:" sources) by their source key, other vows by their parts.
     */
    public static String identity(String src, VowSpec s) {
        // Preset vows are identified by source key alone, regardless of their parts.
        if (src != null && src.startsWith("p:")) return src;
        // Sorting by component name makes the string independent of part order.
        var m = new java.util.TreeMap<String, Integer>();
        for (var e : s.parts.entrySet()) m.put(e.getKey().name(), e.getValue());
        return "spec:" + m;
    }

    /** Same vow: matching source keys, matching identities, or identical part magnitudes. */
    public static boolean sameVow(String srcA, VowSpec a, String srcB, VowSpec b) {
        // A null source never matches by key.
        if (srcA != null && srcA.equals(srcB)) return true;
        if (identity(srcA, a).equals(identity(srcB, b))) return true;
        // Compares by part name and magnitude alone, so preset vows with identical parts count as
        // the same vow even though their identities differ.
        var x = new java.util.TreeMap<String, Integer>();
        var y = new java.util.TreeMap<String, Integer>();
        a.parts.forEach((c, v) -> x.put(c.name(), v));
        b.parts.forEach((c, v) -> y.put(c.name(), v));
        return x.equals(y);
    }

    /** A restriction that counts for one-vow-per-restriction: not a condition
     *  and not of encoding 0. */
    public static boolean isRestriction(Comp c) {
        // Conditions are excluded; uniqueCond handles them separately.
        return c.restriction && !c.isCondition() && c.encoding != 0;
    }

    /**
     * A new vow conflicts when it is the same vow as an active one, or contains
     * any condition (or restriction) an active vow already uses. Returns a human
     * error, or null if adding is allowed.
     */
    public static String conflict(List<Entry> active, String src, VowSpec cand,
                                  boolean uniqueCond, boolean uniqueRestr) {
        for (var a : active) {
            var nm = "\"" + a.spec().name.trim() + "\"";
            if (sameVow(a.src(), a.spec(), src, cand)) return "That vow is already active as " + nm;
            for (var c : cand.parts.keySet()) {
                // A shared part only blocks when it is a condition or restriction under an enabled
                // flag; shared benefits are allowed.
                if (!a.spec().has(c)) continue;
                if (uniqueCond && c.isCondition())
                    return "Condition " + c.title + " is already used by " + nm + " (one vow per condition)";
                if (uniqueRestr && isRestriction(c))
                    return "Restriction " + c.title + " is already used by " + nm + " (one vow per restriction)";
            }
        }
        // null means the vow may be added.
        return null;
    }

    /** Conditions/restrictions currently in use -> the owning vow's name. Conditions
     *  count only under one-vow-per-condition, restrictions only under
     *  one-vow-per-restriction (earliest in the list owns). */
    public static Map<Comp, String> inUse(List<Entry> active, boolean uniqueCond, boolean uniqueRestr) {
        // putIfAbsent makes the earliest vow in active the owner.
        var m = new java.util.EnumMap<Comp, String>(Comp.class);
        for (var a : active)
            for (var c : a.spec().parts.keySet())
                if ((uniqueCond && c.isCondition()) || (uniqueRestr && isRestriction(c)))
                    m.putIfAbsent(c, a.spec().name.trim());
        return m;
    }

    /**
     * Sources of the vows that must be paused so no conflict survives. Greedy by
     * {@code strength} (higher keeps): walk strongest-first, keep every vow that
     * doesn't clash with one already kept, pause the rest.
     */
    public static List<String> toPause(List<Entry> active, ToIntFunction<Entry> strength,
            boolean uniqueCond, boolean uniqueRestr) {
        var order = new ArrayList<>(active);
        // List.sort is stable, so on equal strength the earlier entry in active is kept.
        order.sort(Comparator.comparingInt(strength).reversed());
        var kept = new ArrayList<Entry>();
        var pause = new ArrayList<String>();
        for (var e : order) {
            // Checked only against kept vows, so a paused vow never causes another vow to pause.
            if (conflict(kept, e.src(), e.spec(), uniqueCond, uniqueRestr) == null) kept.add(e);
            else pause.add(e.src());
        }
        return pause;
    }
}
