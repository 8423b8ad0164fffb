/*
 * Exercises the loot table model. It covers the JSON round trip of the default table, default
 * filling and tier sorting on import, and rejection of malformed input with
 * IllegalArgumentException. It also checks picking a tier by strength, rolls driven by a scripted
 * sequence of draws, expected counts, and the glob and namespace filters applied to ids.
 */
package com.drabetro.vowforge.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;
import org.junit.jupiter.api.Test;

/** The loot table: JSON round trip and validation, tier choice, exclusion globs, and rolls. */
class LootTableTest {

    /** Hands out the given draws in order and fails on any extra draw. */
    private static DoubleSupplier draws(double... d) {
        // Boxes the scripted draws into an iterator so the lambda can hand out one per call. The
        // assertTrue turns an extra draw into a test failure instead of a NoSuchElementException.
        Iterator<Double> it = java.util.Arrays.stream(d).boxed().iterator();
        return () -> {
            assertTrue(it.hasNext(), "unexpected extra draw");
            return it.next();
        };
    }

    @Test
    void defaultsSurviveAJsonRoundTrip() {
        LootTable d = LootTable.defaults();
        LootTable back = LootTable.fromJson(d.toJson());
        // After toJson and fromJson, the tiers, exclusions and namespaces must all compare equal
        // as values.
        assertEquals(d.tiers, back.tiers);
        assertEquals(d.exclude, back.exclude);
        assertEquals(d.namespaces, back.namespaces);
    }

    @Test
    void fromJsonFillsDefaultsAndSortsTiers() {
        LootTable t = LootTable.fromJson("{\"tiers\":[{\"grade\":\"High\",\"minStrength\":5,\"drops\":[{\"item\":\"x:a\"}]},"
                + "{\"grade\":\"Low\",\"minStrength\":1,\"drops\":[{\"item\":\"x:b\",\"min\":2,\"chance\":0.5}]}]}");
        // Omitted namespaces and exclude fall back to the values shown here. Tiers come back
        // sorted by minStrength ascending, even though High was listed first.
        assertEquals(List.of("jujutsucraft", "jujutsuslop"), t.namespaces);
        assertEquals(Set.of(), t.exclude);
        assertEquals(List.of("Low", "High"), t.tiers.stream().map(LootTable.Tier::grade).toList());
        // Entry fields are item, chance, min and max. A drop with only an item gets chance 1.0 and
        // count 1..1, and a lone min of 2 also sets max to 2.
        assertEquals(new LootTable.Entry("x:a", 1.0, 1, 1), t.tiers.get(1).drops().get(0));
        assertEquals(new LootTable.Entry("x:b", 0.5, 2, 2), t.tiers.get(0).drops().get(0));
        // tierFor picks the tier with the highest minStrength not above the strength: 4 picks Low
        // (1), 5 picks High (5), and 0 finds none.
        assertNull(t.tierFor(0));
        assertEquals("Low", t.tierFor(4).grade());
        assertEquals("High", t.tierFor(5).grade());
    }

    @Test
    void fromJsonRejectsBadInputWithIllegalArgument() {
        // Each case has one bad field on one drop: a chance outside 0..1, min above max, a
        // negative min, or a max of 65.
        for (String drop : List.of("\"chance\":1.5", "\"chance\":-0.1", "\"min\":3,\"max\":2", "\"min\":-1", "\"max\":65")) {
            String json = "{\"tiers\":[{\"grade\":\"G\",\"minStrength\":0,\"drops\":[{\"item\":\"x:a\"," + drop + "}]}]}";
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> LootTable.fromJson(json), drop);
            // Every drop error must carry a message starting with "bad drop"; the case string is
            // passed as the assertion message so a failure names it.
            assertTrue(e.getMessage().startsWith("bad drop"), e.getMessage());
        }
        // A table without tiers, a tier missing minStrength, and truncated JSON are all rejected
        // as well.
        assertThrows(IllegalArgumentException.class, () -> LootTable.fromJson("{}"));
        assertThrows(IllegalArgumentException.class, () -> LootTable.fromJson("{\"tiers\":[{\"grade\":\"G\",\"drops\":[]}]}"));
        assertThrows(IllegalArgumentException.class, () -> LootTable.fromJson("{\"tiers\":["));
    }

    @Test
    void rollDrawsChanceThenCount() {
        // In the second roll, a's count draw of 1.0 would give 1 + 3 = 4 and is held to 3. The
        // second a-entry draws 0.9 for 0 + floor(1.8) = 1, so x:a totals 4.
        LootTable.Tier t = new LootTable.Tier("G", 0, List.of(
                new LootTable.Entry("x:a", 0.5, 1, 3),
                new LootTable.Entry("x:b", 1.0, 2, 2),
                new LootTable.Entry("x:a", 0.2, 0, 1),
                new LootTable.Entry("x:c", 0.5, 1, 1)));
        // a: hit, 1 + floor(0.99 * 3) = 3; b: hit, no count draw; a again: hit but count 0;
        // c: 0.5 is not below 0.5, so no drop.
        assertEquals(Map.of("x:a", 3, "x:b", 2), LootTable.roll(t, draws(0.49, 0.99, 0.999, 0.1, 0.3, 0.5)));
        // A second a-drop adds to the first; a draw of 1.0 is held to max.
        assertEquals(Map.of("x:a", 4, "x:b", 2), LootTable.roll(t, draws(0.0, 1.0, 0.0, 0.0, 0.9, 0.9)));
    }

    @Test
    void expectedIsChanceTimesMeanCountSummedPerItem() {
        // Expected count is chance times the mean of min and max: 0.5 * 3 + 0.2 * 1 = 1.7.
        LootTable.Tier t = new LootTable.Tier("G", 0, List.of(
                new LootTable.Entry("x:a", 0.5, 2, 4), new LootTable.Entry("x:a", 0.2, 1, 1)));
        assertEquals(1.7, LootTable.expected(t).get("x:a"), 1e-9);
    }

    @Test
    void exclusionGlobsAndNamespaces() {
        // In the defaults, rika is excluded while rika_3 and big_shikigami_x are not, so a pattern
        // must match the whole id.
        LootTable d = LootTable.defaults();
        assertTrue(d.excluded("jujutsucraft:shikigami_divine_dog"));
        assertTrue(d.excluded("jujutsuslop:shadow_clone_2"));
        assertTrue(d.excluded("jujutsucraft:rika"));
        assertFalse(d.excluded("jujutsucraft:rika_3"));
        assertFalse(d.excluded("jujutsucraft:big_shikigami_x"));
        // A * matches any run of characters and both ends are anchored. ab*ba can't match aba,
        // because its prefix and suffix may not share a character.
        assertTrue(LootTable.glob("a*b*c", "axbyc"));
        assertFalse(LootTable.glob("a*b*c", "acb"));
        assertFalse(LootTable.glob("ab*ba", "aba"));
        // namespaceOk needs a colon with a listed, non-empty namespace before it; minecraft ids, a
        // bare name and an empty namespace all fail.
        assertTrue(d.namespaceOk("jujutsucraft:sukuna"));
        assertFalse(d.namespaceOk("minecraft:zombie"));
        assertFalse(d.namespaceOk(":sukuna"));
        assertFalse(d.namespaceOk("jujutsucraft"));
    }
}
