package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Uniqueness;
import com.drabetro.vowforge.core.VowHolds;
import com.drabetro.vowforge.core.VowNeeds;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.server.VowData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The «what vows exist» model: every vow visible to this player (premades plus their custom
 * vows), the reasons a vow can't be sworn or copied, the part catalog, capacity slots, and the
 * map of blocked parts with their reasons.
 */
public final class VowsModel {

    private VowsModel() {
    }

    /** One vow shown in the list. {@code src} is {@code "p:"+premadeId} for premades and
     *  {@code "c:"+templateSource} for customs. */
    public record Vow(String src, String templateId, VowSpec spec, String tag, String flavor,
                      boolean custom, String section) {
        /** The display name — the spec's name if it has one, else the fallback. */
        public String name() {
            // A null name and a name of only whitespace both fall back to the placeholder.
            String n = spec.name == null ? "" : spec.name.trim();
            return n.isEmpty() ? "Unnamed vow" : n;
        }

        /** The premade behind this vow, or null for a custom. */
        public Premades.Premade premade() {
            // Strips the two-character "p:" prefix to get the premade id; custom keys start with
            // "c:" and give null.
            return src.startsWith("p:") ? Premades.get(src.substring(2)) : null;
        }
    }

    /** Every vow the player can see: visible premades then their own custom vows. */
    public static List<Vow> all() {
        List<Vow> out = new ArrayList<>();
        for (Premades.Premade p : Premades.ALL.values()) {
            if (!ClientHooks.visible.contains(p.id())) continue;
            // First match wins: heavenly tier, unlock, exclusive technique, a required grade above
            // 1, then inspiredBy. Tiers above 3 clamp to "III", so tier 5 shows "Heavenly III".
            String tag = p.hrTier() > 0
                    ? "Heavenly " + new String[]{"", "I", "II", "III"}[Math.min(3, p.hrTier())]
                    : !p.unlock().isEmpty() ? "unlock"
                    : p.exclusive() ? p.techName()
                    : p.requiredGrade() > 1 ? Comp.GRADES[p.requiredGrade()] : p.inspiredBy();
            out.add(new Vow("p:" + p.id(), null, p.spec(), tag, p.flavor(), false, VowPanel.sectionOf(p)));
        }
        for (ClientHooks.Entry t : ClientHooks.templates) {
            // Customs without a spec are left out of the list entirely.
            if (t.spec() == null) continue;
            out.add(new Vow("c:" + t.src(), t.src(), t.spec(), "custom", "", true, "custom"));
        }
        return out;
    }

    /** Resolve a vow key back to its listed {@link Vow}, or a synthetic one built from a held
     *  vow's spec if it isn't listed. */
    public static Vow find(String src) {
        if (src == null) return null;
        // Listed vows win. A held vow that isn't listed gets a synthetic entry in section
        // "active"; for a "c:" key its templateId is the key without the prefix.
        for (Vow v : all()) if (v.src.equals(src)) return v;
        for (ClientHooks.Entry a : ClientHooks.active) {
            if (a.src().equals(src) && a.spec() != null)
                return new Vow(src, src.startsWith("c:") ? src.substring(2) : null, a.spec(), "", "",
                        src.startsWith("c:"), "active");
        }
        return null;
    }

    /** The player's currently held vows, in order. */
    public static List<Vow> active() {
        List<Vow> out = new ArrayList<>();
        for (ClientHooks.Entry a : ClientHooks.active) {
            Vow v = find(a.src());
            // Held vows that resolve to nothing are dropped, so this list can be shorter than
            // ClientHooks.active.
            if (v != null) out.add(v);
        }
        return out;
    }

    /** List search: case-insensitive over name, tag, flavor and any part title. */
    public static boolean matches(Vow v, String query) {
        // A null or blank query matches every vow.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return true;
        if (v.name().toLowerCase(Locale.ROOT).contains(q)
                || v.tag.toLowerCase(Locale.ROOT).contains(q)
                || v.flavor.toLowerCase(Locale.ROOT).contains(q)) return true;
        for (Comp c : v.spec.parts.keySet())
            if (c.title.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    public static String requirement(Vow v) {
        return ClientCompat.requirement(v.src, v.spec);
    }

    /** Why swearing is blocked (priority: held → requirement → vow cap → lock → validate), or null. */
    public static String cantSwear(Vow v) {
        // Checks run in the documented priority, and only the first failing one is reported.
        if (ClientHooks.isActive(v.src)) return "Already sworn.";
        String req = requirement(v);
        if (req != null) return req;
        if (ClientHooks.active.size() >= ClientHooks.maxVows)
            return "You hold " + ClientHooks.active.size() + "/" + ClientHooks.maxVows
                    + " vows (your grade's limit). Release one first.";
        if (ClientHooks.lockSecondsLeft() > 0)
            return "Forge locked: " + ClientHooks.mmss(ClientHooks.lockMillisLeft())
                    + " left (you broke or released a vow recently).";
        // premades carry their own validate; plain vows use the spec's
        Premades.Premade p = v.premade();
        // A premade's own validate replaces the spec's validate rather than adding to it.
        String bad = p != null ? p.validate() : v.spec.validate();
        if (bad != null) return "Needs edits: " + bad;
        return null;
    }

    public static boolean copyable(Vow v) {
        // Must agree with copyBlocked, which repeats the same two checks and the 12 limit.
        // allMatch is true on an empty stream, so a vow with no parts can't be copied.
        boolean allPremadeParts = v.spec.parts.keySet().stream().allMatch(Comp::premadeOnly);
        return !allPremadeParts && ClientHooks.templates.size() < VowData.MAX_TEMPLATES;
    }

    public static String copyBlocked(Vow v) {
        if (v.spec.parts.keySet().stream().allMatch(Comp::premadeOnly))
            return "Made only of premade-only parts; can't be copied.";
        if (ClientHooks.templates.size() >= VowData.MAX_TEMPLATES)
            return "You already keep 12 custom vows (the maximum). Delete one first.";
        return null;
    }

    // ---- part catalog ------------------------------------------------------

    public static int kind(Comp c) {
        return VowPanel.kind(c);
    }

    public static String cat(Comp c) {
        return ClientCompat.cat(c);
    }

    /**
     * Fixes the display order of known categories. A category not listed here is appended after
     * them in the order it is first met.
     */
    public static final List<String> CAT_ORDER = List.of(
            "CE", "Damage", "Defense", "Mobility", "Recovery", "Oaths", "Exposure",
            "Technique / Domain", "Body / Affliction", "Environment", "Celestial", "Realm",
            "Combat", "Stance", "CE / Technique", "Allies", "Domain", "Black Flash", "Grade-locked");

    /** The add-part catalog for one kind (premadeOnly parts excluded), category-ordered and
     *  grade-sorted, filtered by free text. */
    public static Map<String, List<Comp>> catalog(int kind, String filter) {
        String f = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        Map<String, List<Comp>> groups = new LinkedHashMap<>();
        // Seeding every group up front fixes the order; groups that stay empty are removed below.
        for (String c : CAT_ORDER) groups.put(c, new ArrayList<>());
        for (Comp c : Comp.values()) {
            if (c.premadeOnly() || kind(c) != kind) continue;
            String ca = cat(c);
            if (f.isEmpty() || c.title.toLowerCase(Locale.ROOT).contains(f)
                    || c.desc.toLowerCase(Locale.ROOT).contains(f)
                    || ca.toLowerCase(Locale.ROOT).contains(f))
                groups.computeIfAbsent(ca, k -> new ArrayList<>()).add(c);
        }
        // List.sort is stable, so parts of equal grade keep their Comp declaration order.
        groups.values().forEach(l -> l.sort((a, b) -> Integer.compare(a.grade, b.grade)));
        groups.values().removeIf(List::isEmpty);
        return groups;
    }

    public static int slots(int kind) {
        return VowPanel.typeMax(kind);
    }

    public static int count(Map<Comp, Integer> parts, int kind) {
        int n = 0;
        // Counts distinct parts of the kind; the amounts stored in the map don't matter.
        for (Comp c : parts.keySet()) if (kind(c) == kind) n++;
        return n;
    }

    public static int maxFor(Comp c) {
        return Grading.maxFor(c, ClientHooks.effGrade());
    }

    // ---- overlap / conflict --------------------------------------------------

    /** Part → reason it's blocked: parts already used by held vows or other customs, parts
     *  gated by technique/grade (outside creative), and parts exclusive with one in this vow.
     *  Reasons starting with {@code !} are shown as-is. */
    public static Map<Comp, String> blocked(Set<Comp> selected, String editingSrc) {
        // Held vows keep their own keys and customs get a "c:" prefix, so the custom being edited
        // can be excluded by that key.
        List<Uniqueness.Entry> others = new ArrayList<>();
        for (ClientHooks.Entry o : ClientHooks.active)
            if (o.spec() != null) others.add(new Uniqueness.Entry(o.src(), o.spec()));
        for (ClientHooks.Entry c : ClientHooks.templates)
            if (c.spec() != null) others.add(new Uniqueness.Entry("c:" + c.src(), c.spec()));
        // A null or empty editingSrc excludes nothing.
        String editing = editingSrc == null || editingSrc.isEmpty() ? null : ("c:" + editingSrc);
        // Uniqueness reasons go in first. The putIfAbsent calls below only fill parts not yet
        // blocked, so an overlap reason takes precedence over gating or exclusivity.
        Map<Comp, String> out = new LinkedHashMap<>(VowHolds.full(
                VowHolds.distinct(others, editing), ClientHooks.uniqueCond, ClientHooks.uniqueRestr));
        if (!ClientHooks.creative) // technique/grade gating
            for (Comp c : Comp.values()) {
                String why = VowNeeds.why(c, ClientHooks.technique);
                if (why != null) out.putIfAbsent(c, "!" + why + ".");
            }

        // parts that can't be combined with one already in this vow
        for (Comp c : selected) {
            Comp partner = VowHolds.exclusiveWith(c);
            // Blocks the partner of each selected part, never the selected part itself.
            if (partner != null) out.putIfAbsent(partner, partner.title + " can't be combined with " + c.title
                    + ", which is in this vow (a sealed domain never clashes)");
        }
        return out;
    }

    /** A blocked-map reason → the UI line. */
    public static String blockedWhy(String reason) {
        if (reason == null) return null;
        if (reason.startsWith("!")) return reason.substring(1);
        if (reason.contains("can't be combined")) return reason + ".";
        // A reason naming several quoted vows joined by " and " gets the plural hint.
        return reason + (reason.contains("\" and \"") ? ". Take it out of one of those vows" : ". Take it out of that vow")
                + " to use it here.";
    }

    /** Try-to-add gate: null = addable, otherwise the reason (grade, capacity, then blocked map). */
    public static String cantAdd(Comp c, Map<Comp, Integer> parts, Map<Comp, String> blocked) {
        // A part already in the vow is always addable, so existing parts are never re-gated.
        if (parts.containsKey(c)) return null;
        if (c.grade > ClientHooks.effGrade())
            return "Requires " + Comp.GRADES[Math.max(1, c.grade)] + ".";
        if (count(parts, kind(c)) >= slots(kind(c))) {
            int k = kind(c);
            // Kind 1 reads as conditions, 0 as restrictions, and any other kind as benefits.
            return "This vow already has " + slots(k) + " "
                    + (k == 1 ? "conditions" : k == 0 ? "restrictions" : "benefits")
                    + " (your grade's limit).";
        }
        return blocked.containsKey(c) ? blockedWhy(blocked.get(c)) : null;
    }

    /** Build-validate for the forge: the spec's own validate, then the requirement check. */
    public static String cantSave(VowSpec s) {
        String bad = s.validate();
        // Runs the requirement check with no vow key, since a vow being built has none yet.
        return bad != null ? bad : ClientCompat.requirement(null, s);
    }
}
