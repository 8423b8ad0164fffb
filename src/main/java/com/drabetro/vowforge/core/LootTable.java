/*
 * Holds a tiered drop table keyed by an integer strength, plus exclusion globs and allowed id
 * namespaces for filtering entity ids. The constructor sorts tiers by threshold, which tierFor
 * relies on to pick the highest tier met. A chosen Tier is then fed to roll for random stacks or
 * to expected for average counts. toJson and fromJson convert the table to and from a JSON file,
 * and defaults builds the built-in table.
 */
package com.drabetro.vowforge.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;

public final class LootTable {
    /**
     * chance is compared against one draw per roll; min and max bound the stack size inclusively,
     * and fromJson requires 0 <= min <= max <= 64 and chance within 0 to 1.
     */
    public record Entry(String item, double chance, int min, int max) {}
    public record Tier(String grade, int minStrength, List<Entry> drops) {}

    public final List<Tier> tiers;
    public final Set<String> exclude;
    public final List<String> namespaces;

    public LootTable(List<Tier> tiers, Set<String> exclude, List<String> namespaces) {
        List<Tier> t = new ArrayList<>(tiers);
        // The sort is stable, so tiers with equal thresholds keep their input order and tierFor
        // ends on the later one.
        t.sort(Comparator.comparingInt(Tier::minStrength));
        this.tiers = List.copyOf(t);
        this.exclude = Set.copyOf(exclude);
        this.namespaces = List.copyOf(namespaces);
    }

    /** Highest tier whose threshold the strength meets, or null. */
    public Tier tierFor(int strength) {
        Tier best = null;
        // The scan keeps overwriting, so with thresholds 0, 2, 5, 8, 12 a strength of 6 ends on
        // the tier at 5; a strength below every threshold returns null.
        for (Tier t : tiers) if (strength >= t.minStrength) best = t;
        return best;
    }

    public boolean namespaceOk(String id) {
        // The prefix before the first colon must be non-empty, so "jujutsucraft:crow" checks
        // "jujutsucraft", while an id with no colon or a leading colon is rejected.
        int c = id.indexOf(':');
        return c > 0 && namespaces.contains(id.substring(0, c));
    }

    /** First-match glob semantics: `*` matches any run of chars, no other regex. */
    public boolean excluded(String id) {
        // The set's iteration order does not matter, since any matching pattern gives true.
        for (String e : exclude) if (glob(e, id)) return true;
        return false;
    }

    /** Iterative wildcard match: the literal segments between `*`s are found in order,
     *  each at its leftmost position after the previous one. */
    static boolean glob(String pat, String s) {
        if (pat.indexOf('*') < 0) return pat.equals(s);
        // "*clone*" splits to "", "clone", "", so empty leading and trailing parts stand for
        // unanchored ends.
        String[] parts = pat.split("\\*", -1); // -1 keeps trailing empties
        int i = 0;
        // An empty first part is a prefix of every string.
        if (!s.startsWith(parts[0])) return false;
        i = parts[0].length();
        // Only the middle parts are searched here; the first and last are anchored to the string's
        // ends.
        for (int k = 1; k < parts.length - 1; k++) {
            int j = s.indexOf(parts[k], i);
            if (j < 0) return false;
            i = j + parts[k].length();
        }
        String last = parts[parts.length - 1];
        // The length check keeps the last part from overlapping text already consumed: "ab*ba"
        // against "aba" leaves one char after "ab", so it fails even though "aba" ends with "ba".
        return s.length() - i >= last.length() && s.endsWith(last);
    }

    // ---------------------------------------------------------------- rolling

    /** Roll one kill. The caller supplies the random source. Returns only positive stacks. */
    public static Map<String, Integer> roll(Tier t, DoubleSupplier rnd) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Entry e : t.drops) {
            // A chance of 1.0 always passes for draws below 1, and a chance of 0 never passes.
            if (rnd.getAsDouble() >= e.chance) continue;
            // A second draw happens only when the range is wider than one value; with min 1, max 3
            // and a draw of 0.7, floor(0.7 * 3) = 2 gives n = 3.
            int n = e.min + (e.max > e.min ? (int) Math.floor(rnd.getAsDouble() * (e.max - e.min + 1)) : 0);
            // Clamps the case where the supplier returns exactly 1.0, which would otherwise give
            // max + 1.
            n = Math.min(n, e.max);
            // Entries that share an item add into one stack, and a count of zero (min 0) adds
            // nothing.
            if (n > 0) out.merge(e.item, n, Integer::sum);
        }
        return out;
    }

    /** Deterministic expectation: item -> chance x mean count. */
    public static Map<String, Double> expected(Tier t) {
        Map<String, Double> out = new LinkedHashMap<>();
        // Uses the midpoint of the inclusive range, matching roll's uniform pick; coal at 0.35
        // with 1..2 gives 0.35 * 1.5 = 0.525.
        for (Entry e : t.drops) out.merge(e.item, e.chance * (e.min + e.max) / 2.0, Double::sum);
        return out;
    }

    // ------------------------------------------------------------------ I/O

    /** The shipped defaults. */
    public static LootTable defaults() {
        return new LootTable(
            List.of(
                new Tier("Grade 4", 0, List.of(
                    new Entry("minecraft:coal", 0.35, 1, 2),
                    new Entry("minecraft:iron_ingot", 0.15, 1, 1),
                    new Entry("minecraft:redstone", 0.15, 1, 2))),
                new Tier("Grade 3", 2, List.of(
                    new Entry("minecraft:coal", 0.50, 1, 3),
                    new Entry("minecraft:iron_ingot", 0.40, 1, 2),
                    new Entry("minecraft:redstone", 0.35, 1, 3))),
                new Tier("Grade 2", 5, List.of(
                    new Entry("minecraft:iron_ingot", 0.50, 1, 3),
                    new Entry("minecraft:gold_ingot", 0.50, 1, 2),
                    new Entry("minecraft:lapis_lazuli", 0.50, 2, 4),
                    new Entry("minecraft:diamond", 0.05, 1, 1))),
                new Tier("Grade 1", 8, List.of(
                    new Entry("minecraft:gold_ingot", 0.50, 1, 3),
                    new Entry("minecraft:diamond", 0.35, 1, 1),
                    new Entry("minecraft:emerald", 0.50, 1, 2))),
                new Tier("Special Grade", 12, List.of(
                    new Entry("minecraft:diamond", 1.00, 2, 4),
                    new Entry("minecraft:emerald", 0.60, 1, 3),
                    new Entry("minecraft:netherite_scrap", 0.10, 1, 1),
                    new Entry("minecraft:ancient_debris", 0.05, 1, 1)))),
            new LinkedHashSet<>(List.of(
                "jujutsucraft:rika", "jujutsucraft:rika_2",
                "jujutsucraft:shikigami_*", "jujutsucraft:rozetsu_shikigami*",
                "jujutsucraft:mahoraga_*", "jujutsucraft:transfigured_human",
                "jujutsucraft:polymorphic_soul_isomer", "jujutsucraft:jogo_head",
                "jujutsucraft:jogo_ash", "jujutsucraft:cockroaches",
                "jujutsucraft:cockroach_larva", "jujutsucraft:ember_insect",
                "jujutsucraft:crow", "jujutsucraft:hanako_hand",
                "jujutsucraft:sea_serpent_mini", "jujutsucraft:doll_1",
                "jujutsucraft:moon_dregs", "jujutsucraft:entity_*",
                "jujutsucraft:bullet_*", "jujutsuslop:*clone*")),
            List.of("jujutsucraft", "jujutsuslop"));
    }

    /**
     * HTML escaping is off so characters such as "<=" in the written text stay literal.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public String toJson() {
        JsonObject o = new JsonObject();
        // fromJson reads only named keys, so this note is ignored when the file is loaded back.
        o.addProperty("_doc", "Vow Forge jujutsu mob loot. Applies only to player kills of JJC/Slop curses, curse users and sorcerers. A mob's tier is the highest whose minStrength <= its JJC Strength amplifier. chance is 0-1 per kill; min/max is the stack size. exclude: entity ids, * matches anything. Turn the whole feature off with mobLoot=false in vowforge-server.toml.");
        JsonArray ns = new JsonArray(); namespaces.forEach(ns::add); o.add("namespaces", ns);
        JsonArray ex = new JsonArray(); exclude.forEach(ex::add); o.add("exclude", ex);
        JsonArray ts = new JsonArray();
        // Tiers are written in their sorted order, and fromJson re-sorts anyway, so editing the
        // order in the file has no effect.
        for (Tier t : tiers) {
            JsonObject to = new JsonObject();
            to.addProperty("grade", t.grade);
            to.addProperty("minStrength", t.minStrength);
            JsonArray ds = new JsonArray();
            for (Entry e : t.drops) {
                JsonObject d = new JsonObject();
                d.addProperty("item", e.item); d.addProperty("chance", e.chance);
                d.addProperty("min", e.min); d.addProperty("max", e.max);
                ds.add(d);
            }
            to.add("drops", ds);
            ts.add(to);
        }
        o.add("tiers", ts);
        return GSON.toJson(o);
    }

    /** Parse a loot file. Throws IllegalArgumentException with a human message. */
    public static LootTable fromJson(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            List<String> ns = new ArrayList<>();
            // A missing namespaces key falls back to the two built-in namespaces, whereas a
            // missing exclude key yields no exclusions.
            if (o.has("namespaces")) for (JsonElement e : o.getAsJsonArray("namespaces")) ns.add(e.getAsString());
            else ns.addAll(List.of("jujutsucraft", "jujutsuslop"));
            Set<String> ex = new LinkedHashSet<>();
            if (o.has("exclude")) for (JsonElement e : o.getAsJsonArray("exclude")) ex.add(e.getAsString());
            List<Tier> ts = new ArrayList<>();
            // A missing tiers or drops array, or a missing item, grade or minStrength, fails here
            // and is reported through the generic catch below.
            for (JsonElement te : o.getAsJsonArray("tiers")) {
                JsonObject to = te.getAsJsonObject();
                List<Entry> ds = new ArrayList<>();
                for (JsonElement de : to.getAsJsonArray("drops")) {
                    JsonObject d = de.getAsJsonObject();
                    // Omitted fields default to a single item per stack (min 1, max = min) and a
                    // guaranteed drop (chance 1.0).
                    int min = d.has("min") ? d.get("min").getAsInt() : 1;
                    int max = d.has("max") ? d.get("max").getAsInt() : min;
                    double ch = d.has("chance") ? d.get("chance").getAsDouble() : 1.0;
                    if (min < 0 || max < min || max > 64 || ch < 0 || ch > 1)
                        throw new IllegalArgumentException("bad drop " + d);
                    ds.add(new Entry(d.get("item").getAsString(), ch, min, max));
                }
                ts.add(new Tier(to.get("grade").getAsString(), to.get("minStrength").getAsInt(), ds));
            }
            return new LootTable(ts, ex, ns);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // Parse errors, type mismatches and null lookups are wrapped with their class name so
            // callers catch a single exception type.
            throw new IllegalArgumentException(e.getClass().getSimpleName() + ": "
                + e.getMessage());
        }
    }
}
