package com.drabetro.vowforge.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * What the vows you're already under are holding over you — one classification
 * used wherever a new term is chosen and wherever overflowing vows are paused.
 */
public final class VowHolds {
    /** A % effect can be in this many of your vows. */
    public static final int PERCENT_LIMIT = 2;

    private VowHolds() {}

    /**
     * The component that can't be combined with this one, else null:
     *   SEALED_DOMAIN excludes CLASH_WEAKNESS and vice versa.
     */
    public static Comp exclusiveWith(Comp c) {
        // Symmetric: each side of the pair maps to the other, and every other comp maps to null.
        return c == Comp.CLASH_WEAKNESS ? Comp.SEALED_DOMAIN
                : c == Comp.SEALED_DOMAIN ? Comp.CLASH_WEAKNESS : null;
    }

    /** The one way the exclusion is explained. */
    static String exclusiveWhy(Comp refused, Comp held, String ownerName) {
        // ownerName is null when both sides come from the proposed vow itself, so no vow is named.
        return refused.title + " can't be combined with " + held.title
                + (ownerName == null ? "" : ", which your vow \"" + ownerName + "\" has")
                + " (a sealed domain never clashes)";
    }

    /**
     * Is this a magnitude that means a percent rather than a level? Decided
     * by the component's encoding.
     */
    public static boolean percent(Comp c) {
        return !c.isCondition() && c.hasMagnitude() && c.encoding == 0;
    }

    /**
     * How many of your vows a single mechanic can sit in: one for a condition
     * or restriction when that rule is on, PERCENT_LIMIT for a % effect, and
     * 0 (no limit) otherwise.
     */
    public static int limit(Comp c, boolean onePerCondition, boolean onePerRestriction) {
        // The condition check comes first, so a condition follows the one-per-condition rule even if
        // it would also count as a restriction.
        if (c.isCondition()) return onePerCondition ? 1 : 0;
        if (Uniqueness.isRestriction(c)) return onePerRestriction ? 1 : 0;
        // % effects are capped at PERCENT_LIMIT whatever the two flags are.
        return percent(c) ? PERCENT_LIMIT : 0;
    }

    /**
     * One entry per source key, in first-seen order, leaving out the source
     * being edited.
     */
    public static List<Uniqueness.Entry> distinct(List<Uniqueness.Entry> bound, String unlessOwnedBy) {
        LinkedHashMap<String, Uniqueness.Entry> byKey = new LinkedHashMap<>();
        // The excluded id is normalized too, so "c:soul" and "soul" both drop the same source.
        String excluded = unlessOwnedBy == null ? null : key(unlessOwnedBy);
        for (Uniqueness.Entry e : bound) {
            String k = key(e.src());
            // putIfAbsent keeps the first entry seen for a key and drops later duplicates.
            if (!k.equals(excluded)) byKey.putIfAbsent(k, e);
        }
        return new ArrayList<>(byKey.values());
    }

    /** The id without its "c:" prefix: "c:soul" and "soul" name one source. */
    public static String key(String id) {
        // Every null id shares the key "".
        if (id == null) return "";
        return id.startsWith("c:") ? id.substring(2) : id;
    }

    /** Every mechanic mapped to the names of the vows that already hold it. */
    public static Map<Comp, List<String>> holders(List<Uniqueness.Entry> bound) {
        // EnumMap iterates in enum order, so exclusion and limit reasons are built in that order.
        // Each list is non-empty, so get(0) below is safe to call.
        Map<Comp, List<String>> held = new EnumMap<>(Comp.class);
        for (Uniqueness.Entry e : bound)
            for (Comp c : e.spec().parts.keySet())
                held.computeIfAbsent(c, k -> new ArrayList<>()).add(e.spec().name.trim());
        return held;
    }

    /**
     * Every term that can't join the ones you hold, with the reason.
     */
    public static Map<Comp, String> full(List<Uniqueness.Entry> bound,
                                         boolean onePerCondition, boolean onePerRestriction) {
        Map<Comp, String> out = new EnumMap<>(Comp.class);
        // mutual exclusions first, naming the vow that holds the other side
        Map<Comp, List<String>> held = holders(bound);
        for (var e : held.entrySet()) {
            Comp blocked = exclusiveWith(e.getKey());
            // putIfAbsent keeps the first exclusion reason, which names the first vow holding the
            // other side.
            if (blocked != null) out.putIfAbsent(blocked,
                    exclusiveWhy(blocked, e.getKey(), e.getValue().get(0)));
        }
        // This second pass uses put, so a limit reason replaces an exclusion reason for the same
        // comp.
        for (var e : held.entrySet()) {
            int limit = limit(e.getKey(), onePerCondition, onePerRestriction);
            // The comp is full once the holders reach the limit: with PERCENT_LIMIT 2 and two vows
            // holding a % effect, a third is refused.
            if (limit > 0 && e.getValue().size() >= limit)
                out.put(e.getKey(), why(e.getKey(), e.getValue(), limit));
        }
        return out;
    }

    /** Why it can't join what you have, else null. */
    public static String conflict(VowSpec proposed, List<Uniqueness.Entry> bound,
                                  boolean onePerCondition, boolean onePerRestriction) {
        // The proposal's own mutually exclusive pair is reported before anything about the vows
        // already held.
        for (Comp c : proposed.parts.keySet()) {
            Comp blocked = exclusiveWith(c);
            if (blocked != null && proposed.has(blocked)) return exclusiveWhy(c, blocked, null);
        }
        Map<Comp, String> full = full(bound, onePerCondition, onePerRestriction);
        // Reports the first blocked comp in the proposal's insertion order.
        for (Comp c : proposed.parts.keySet()) if (full.containsKey(c)) return full.get(c);
        return null;
    }

    static String why(Comp c, List<String> names, int limit) {
        // Several names are quoted and joined, e.g. A, B, C gives "A" and "B" and "C".
        String who = names.size() == 1 ? "\"" + names.get(0) + "\"" : "\"" + String.join("\" and \"", names) + "\"";
        // A limit of 1 only comes from the condition or restriction rule, so any other limit is
        // the % wording.
        if (limit == 1) return c.title + " is already in your vow " + who + " (one vow per "
                + (c.isCondition() ? "condition" : "restriction") + ")";
        return c.title + " is already in " + names.size() + " of your vows, " + who
                + " (a % effect can be in at most " + limit + ")";
    }

    /**
     * Which vows to pause. Vows are taken in descending order of the caller's
     * pressure key; each is kept if it doesn't conflict with those already
     * kept, else its source is returned for pausing.
     */
    public static List<String> toPause(List<Uniqueness.Entry> active,
                                       ToIntFunction<Uniqueness.Entry> pressure,
                                       boolean onePerCondition, boolean onePerRestriction) {
        // Sorts a copy so the caller's list keeps its order.
        List<Uniqueness.Entry> field = new ArrayList<>(active);
        // Highest pressure first. List.sort is stable, so ties keep their order in active.
        field.sort(Comparator.<Uniqueness.Entry>comparingInt(pressure).reversed());
        List<Uniqueness.Entry> kept = new ArrayList<>();
        List<String> pause = new ArrayList<>();
        for (var e : field) {
            // Greedy: each vow is checked only against the ones already kept, with its own source
            // excluded from them.
            if (conflict(kept, e.src(), e.spec(), onePerCondition, onePerRestriction) == null)
                kept.add(e); else pause.add(e.src());
        }
        return pause;
    }

    /**
     * Can this vow's terms exist alongside yours? Null if so, else the reason.
     * Checks the uniqueness rules first, then the holds of the other sources.
     */
    public static String conflict(List<Uniqueness.Entry> bound, String editingSrc,
                                  VowSpec proposed, boolean onePerCondition, boolean onePerRestriction) {
        // A reason from the uniqueness rules wins over any hold conflict.
        String interact = Uniqueness.conflict(bound, editingSrc, proposed,
                onePerCondition, onePerRestriction);
        if (interact != null) return interact;
        // distinct drops the source being edited, so a vow doesn't conflict with its old self, and
        // duplicate entries of one source count once toward limits.
        return conflict(proposed, distinct(bound, editingSrc), onePerCondition, onePerRestriction);
    }
}
