package com.drabetro.vowforge.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standalone shape of one vow: its name, its components with magnitudes
 * clamped, validation, and the serialized string form.
 */
public final class VowSpec {
    public static final int MAX_NAME = 24;
    /**
     * Effects per side: at most this many restrictions and this many benefits.
     */
    public static final int MAX_PER_SIDE = 6;

    public final String name;
    /**
     * Insertion order drives encode(), conditions(), and every "first" reason reported elsewhere.
     */
    public final LinkedHashMap<Comp, Integer> parts;

    public VowSpec(String name, Map<Comp, Integer> rawParts) {
        this.name = name == null ? "" : name;
        this.parts = new LinkedHashMap<>();
        for (var e : rawParts.entrySet())
            parts.put(e.getKey(), e.getKey().clamp(e.getValue()));
    }

    public int restrictionPoints() {
        int t = 0;
        // Sums every comp flagged as a restriction, conditions included if they carry the flag.
        for (var e : parts.entrySet()) if (e.getKey().restriction) t += e.getKey().points(e.getValue());
        return t;
    }

    public int benefitPoints() {
        int t = 0;
        for (var e : parts.entrySet()) if (!e.getKey().restriction) t += e.getKey().points(e.getValue());
        return t;
    }

    /** The conditions in insertion order. */
    public List<Comp> conditions() {
        return parts.keySet().stream().filter(Comp::isCondition).toList();
    }

    public boolean has(Comp c) { return parts.containsKey(c); }

    public int mag(Comp c) {
        Integer m = parts.get(c);
        // An absent comp reads as 0, the same as one held at magnitude 0.
        return m == null ? 0 : m;
    }

    /**
     * A reason this vow can't be sworn, else null.
     */
    public String validate() {
        return validate(false);
    }

    /**
     * As {@link #validate()}; when {@code prepared} is set, the per-side and
     * budget checks are skipped.
     */
    public String validate(boolean prepared) {
        return validate(prepared, 0);
    }

    /**
     * The full check. A vow needs a name, at least one restriction or
     * condition, at least one benefit, at most one Black Flash effect, and
     * within the per-side caps; benefits may cost up to the restrictions'
     * points plus a non-negative allowance.
     */
    public String validate(boolean prepared, int benefitsBeyondCost) {
        String n = name.trim();
        if (n.isEmpty()) return "Give the vow a name";
        if (n.length() > MAX_NAME) return "Name is too long (max " + MAX_NAME + ")";
        long conditions = parts.keySet().stream().filter(Comp::isCondition).count();
        long restrictions = parts.keySet().stream().filter(c -> c.restriction && !c.isCondition()).count();
        long benefits = parts.keySet().stream().filter(c -> !c.restriction).count();
        // Conditions count toward the restriction-side minimum.
        if (restrictions + conditions == 0) return "Pick at least one restriction or condition";
        if (benefits == 0) return "Pick at least one benefit";
        // The condition cap applies even to prepared vows; the restriction and benefit caps below
        // do not.
        if (conditions > MAX_PER_SIDE) return "Max " + MAX_PER_SIDE + " conditions per vow";
        long tiers = parts.keySet().stream().filter(Comp::isBlackFlashTier).count();
        if (tiers > 1) return "Only one Black Flash effect per vow";
        if (prepared) return null;
        if (restrictions > MAX_PER_SIDE || benefits > MAX_PER_SIDE) return "Max " + MAX_PER_SIDE + " restrictions and " + MAX_PER_SIDE + " benefits";
        // A negative allowance counts as 0. With 5 restriction points and an allowance of 2,
        // benefits may cost up to 7.
        if (benefitPoints() > restrictionPoints() + Math.max(0, benefitsBeyondCost))
            return "Benefits cost " + benefitPoints() + " but restrictions only give " + restrictionPoints();
        return null;
    }

    private static final String SEPARATOR = ",";

    /** name|KEY:value,KEY:value — keys are the component enum names. */
    public String encode() {
        // Stripping '|' and ',' from the name keeps decode's split at the first '|' and on commas
        // correct.
        StringBuilder sb = new StringBuilder(name.replace("|", "").replace(SEPARATOR, ""));
        sb.append('|');
        boolean first = true;
        for (var e : parts.entrySet()) {
            if (!first) sb.append(SEPARATOR);
            first = false;
            sb.append(e.getKey().name()).append(':').append(e.getValue());
        }
        return sb.toString();
    }

    public static VowSpec decode(String s) {
        if (s == null) return null;
        // The name is everything before the first '|'; text without one isn't a vow.
        int bar = s.indexOf('|');
        if (bar < 0) return null;
        LinkedHashMap<Comp, Integer> parts = new LinkedHashMap<>();
        String body = s.substring(bar + 1);
        // An empty body gives a vow with no parts, which validate() refuses.
        if (!body.isEmpty()) for (String prim : body.split(SEPARATOR)) {
            String[] kv = prim.split(":");
            Comp c = Comp.byName(kv[0].trim());
            // Unknown component names are skipped, not rejected.
            if (c == null) continue;
            int m = 0;
            // A missing or unparsable value becomes 0 before clamping.
            if (kv.length > 1) try { m = Integer.parseInt(kv[1].trim()); } catch (NumberFormatException ignored) {}
            // A repeated key overwrites the value but keeps its first position.
            parts.put(c, m); // raw — the VowSpec constructor clamps
        }
        // The name is kept untrimmed; validate() trims it only for its checks.
        return new VowSpec(s.substring(0, bar), parts);
    }
}
