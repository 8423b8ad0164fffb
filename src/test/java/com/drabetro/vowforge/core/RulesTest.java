/*
 * Covers the rule helpers around a vow. These are the quadratic enhancement cost and its
 * saturation, how enhancement scales magnitudes and levels, and which break-penalty tier a potency
 * reaches. The tests also cover when active vows clash over a condition, a restriction or
 * identical parts, and which vows are paused to settle clashes. The rest check the per-player
 * holds and VowFit's auto-fit, which raises restrictions and lowers benefits until a spec is
 * within budget.
 */
package com.drabetro.vowforge.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Enhancement cost, break penalties, uniqueness conflicts, and auto-fit. */
class RulesTest {

    /**
     * Parses the vow text form: a name, then |, then comma-separated COMPONENT:magnitude pairs.
     */
    private static VowSpec v(String text) {
        return VowSpec.decode(text);
    }

    /**
     * Pairs a source key such as c:a or p:overtime with its parsed spec, in the shape Uniqueness
     * compares.
     */
    private static Uniqueness.Entry e(String src, String text) {
        return new Uniqueness.Entry(src, v(text));
    }

    // ---- enhancement

    @Test
    void enhancementCostIsQuadraticAndSaturates() {
        // The values here fit 50n² - 50n + 100: 1 gives 100, 2 gives 200, 3 gives 400 and 10 gives
        // 4600. Zero or negative levels cost nothing, and a huge level stops at MAX_COST.
        assertEquals(100, Enhance.cost(1));
        assertEquals(200, Enhance.cost(2));
        assertEquals(4600, Enhance.cost(10));
        assertEquals(0, Enhance.cost(0));
        assertEquals(0, Enhance.cost(-3));
        assertEquals(Enhance.MAX_COST, Enhance.cost(100_000));
        // totalCost sums levels 1..n, so three levels cost 100 + 200 + 400 = 700. At
        // Integer.MAX_VALUE the total must land within one MAX_COST of two trillion.
        assertEquals(700, Enhance.totalCost(3));
        long all = Enhance.totalCost(Integer.MAX_VALUE);
        assertTrue(all >= 2_000_000_000_000L && all <= 2_000_000_000_000L + Enhance.MAX_COST, "total " + all);
    }

    @Test
    void enhancementScalesMagnitudesWithinBounds() {
        // scale multiplies by 1.1 per level and rounds: 20 * 1.1^10 = 51.9, which becomes 52.
        // Results stop at MAX_MAG, and a negative magnitude gives 0.
        assertEquals(52, Enhance.scale(20, 10));
        assertEquals(Enhance.MAX_MAG, Enhance.scale(1000, 10));
        assertEquals(0, Enhance.scale(-5, 1));
        assertEquals(Enhance.MAX_MULT, Enhance.mult(400));
        // C_WOUNDED 40 and SEALED_DOMAIN 0 come back unchanged, while the other parts are scaled:
        // Glass Body 20 becomes 52 and AO 30 becomes 78.
        Map<Comp, Integer> s = Enhance.scaled(v("E|C_WOUNDED:40,GLASS_BODY:20,SEALED_DOMAIN:0,AMPLIFIED_OUTPUT:30"), 10);
        assertEquals(Map.of(Comp.C_WOUNDED, 40, Comp.GLASS_BODY, 52, Comp.SEALED_DOMAIN, 0, Comp.AMPLIFIED_OUTPUT, 78), s);
        // ampLevel turns an enhanced magnitude into a level. AO 37 gives 7, FLEET passes 37
        // through but stops at 250, SEALED_DOMAIN gives 1, and negatives give 0.
        assertEquals(7, Enhance.ampLevel(Comp.AMPLIFIED_OUTPUT, 37));
        assertEquals(37, Enhance.ampLevel(Comp.FLEET, 37));
        assertEquals(1, Enhance.ampLevel(Comp.SEALED_DOMAIN, 37));
        assertEquals(250, Enhance.ampLevel(Comp.FLEET, 5000));
        assertEquals(0, Enhance.ampLevel(Comp.AMPLIFIED_OUTPUT, -3));
    }

    // ---- break penalty

    @Test
    void penaltyTierIsTheHighestReached() {
        // The boundaries seen here: below 20 is tier 1, 20 starts tier 2, 59 is still tier 3, 60
        // starts tier 4, and 1000 reaches tier 5.
        assertEquals(1, Penalty.forPotency(-5).n());
        assertEquals(1, Penalty.forPotency(19).n());
        assertEquals(2, Penalty.forPotency(20).n());
        assertEquals(3, Penalty.forPotency(59).n());
        assertEquals(4, Penalty.forPotency(60).n());
        assertEquals(5, Penalty.forPotency(1000).n());
    }

    @Test
    void vowPotencyAddsPremadeBonuses() {
        // Custom vow: benefit points only (Amplified Output 70 = 23).
        assertEquals(2, Penalty.forVow(v("G|GLASS_BODY:50,AMPLIFIED_OUTPUT:70"), null).n());
        // hr_greater: 14 + 10 + 10 + 10 + 4 = 48 benefit, +20 for HR tier 2 -> 68.
        Premades.Premade hr = Premades.get("hr_greater");
        assertEquals(68, Penalty.vowPotency(hr.spec(), hr));
        // u_sukuna: 30 + 10 (unlock); t_shrine: 30 + 5 (exclusive).
        assertEquals(40, Penalty.vowPotency(Premades.get("u_sukuna").spec(), Premades.get("u_sukuna")));
        assertEquals(35, Penalty.vowPotency(Premades.get("t_shrine").spec(), Premades.get("t_shrine")));
        // A potency of 68 puts hr_greater in tier 4, and summary spells out each penalty of that
        // tier in order.
        assertEquals("Tier 4 (Shattered): -40% HP, Weakness II 60 s, Slowness II 45 s, CE locked 60 s, "
                + "forge locked 08:00, Hollowed Reserve (max CE -50%) 3 min", Penalty.forVow(hr.spec(), hr).summary());
        assertEquals("Tier 1 (Frayed): -10% HP, Weakness I 15 s, forge locked 01:00", Penalty.TIERS[0].summary());
    }

    // ---- uniqueness

    @Test
    void sharedConditionsAndRestrictionsConflictOnlyUnderTheirRule() {
        // The name is written as " A " with spaces, yet the messages quote "A", so names are
        // trimmed before display.
        List<Uniqueness.Entry> active = List.of(e("c:a", " A |NIGHTBOUND:0,SEALED_DOMAIN:0,GLASS_BODY:20,AMPLIFIED_OUTPUT:60"));
        VowSpec cond = v("B|NIGHTBOUND:0,LIFE_TOLL:30,AMPLIFIED_OUTPUT:40");
        // The two booleans switch the per-condition and per-restriction rules. With the first
        // false the Nightbound clash passes, and with the second false the Sealed Domain clash
        // passes.
        assertEquals("Condition Nightbound is already used by \"A\" (one vow per condition)",
                Uniqueness.conflict(active, "c:b", cond, true, true));
        assertNull(Uniqueness.conflict(active, "c:b", cond, false, true));
        VowSpec restr = v("B|SEALED_DOMAIN:0,AMPLIFIED_OUTPUT:40");
        assertEquals("Restriction Sealed Domain is already used by \"A\" (one vow per restriction)",
                Uniqueness.conflict(active, "c:b", restr, true, true));
        assertNull(Uniqueness.conflict(active, "c:b", restr, true, false));
        // Percent restrictions (encoding 0) are not unique restrictions.
        assertNull(Uniqueness.conflict(active, "c:b", v("B|GLASS_BODY:20,AMPLIFIED_OUTPUT:40"), true, true));
    }

    @Test
    void sameVowIsCaughtBySourceOrByParts() {
        // Identity for c:x is the sorted parts map, so part order is ignored. Sharing the source
        // key p:overtime counts as the same vow even with a changed magnitude, while c:x with that
        // change does not.
        List<Uniqueness.Entry> active = List.of(e("p:overtime", "A|GLASS_BODY:20,AMPLIFIED_OUTPUT:30"));
        String dup = "That vow is already active as \"A\"";
        assertEquals(dup, Uniqueness.conflict(active, "c:x", v("Z|AMPLIFIED_OUTPUT:30,GLASS_BODY:20"), false, false));
        assertEquals(dup, Uniqueness.conflict(active, "p:overtime", v("Z|GLASS_BODY:30,AMPLIFIED_OUTPUT:30"), false, false));
        assertNull(Uniqueness.conflict(active, "c:x", v("Z|GLASS_BODY:30,AMPLIFIED_OUTPUT:30"), false, false));
        assertEquals("spec:{AMPLIFIED_OUTPUT=30, GLASS_BODY=20}", Uniqueness.identity("c:x", v("Z|GLASS_BODY:20,AMPLIFIED_OUTPUT:30")));
    }

    @Test
    void toPauseKeepsTheStrongestAndIgnoresPausedVows() {
        // toPause walks vows from strongest to weakest and keeps each one that clashes with no
        // kept vow. It returns the paused sources in walk order, with ties left in list order.
        Uniqueness.Entry a = e("a", "A|NIGHTBOUND:0,AMPLIFIED_OUTPUT:10");
        Uniqueness.Entry b = e("b", "B|NIGHTBOUND:0,C_DEPTHS:0,AMPLIFIED_OUTPUT:20");
        Uniqueness.Entry c = e("c", "C|C_DEPTHS:0,AMPLIFIED_OUTPUT:30");
        // Strongest first: b keeps its conditions, so c and a are paused.
        Map<String, Integer> bStrong = Map.of("a", 1, "b", 3, "c", 2);
        assertEquals(List.of("c", "a"), Uniqueness.toPause(List.of(a, b, c), x -> bStrong.get(x.src()), true, false));
        // b is paused by a, and a paused vow blocks nothing, so c stays.
        Map<String, Integer> aStrong = Map.of("a", 3, "b", 2, "c", 1);
        assertEquals(List.of("b"), Uniqueness.toPause(List.of(c, b, a), x -> aStrong.get(x.src()), true, false));
        // Equal strength keeps list order: b goes first and both others clash with it.
        assertEquals(List.of("a", "c"), Uniqueness.toPause(List.of(b, a, c), x -> 0, true, false));
    }

    @Test
    void holdsLimitPercentEffectsAndExcludeSealedDomainWithClash() {
        List<Uniqueness.Entry> bound = List.of(e("c:a", "A|GLASS_BODY:20,AMPLIFIED_OUTPUT:10"),
                e("c:b", "B|LIFE_TOLL:20,AMPLIFIED_OUTPUT:10"), e("b", "B|LIFE_TOLL:20,AMPLIFIED_OUTPUT:10"));
        // The new vow would be the third holder of the percent effect Amplified Output, so the
        // message cites the cap of two.
        assertEquals("Amplified Output is already in 2 of your vows, \"A\" and \"B\" (a % effect can be in at most 2)",
                VowHolds.conflict(v("C|SEALED_DOMAIN:0,AMPLIFIED_OUTPUT:40"), VowHolds.distinct(bound, null), false, false));
        assertNull(VowHolds.conflict(v("C|SEALED_DOMAIN:0,AMPLIFIED_OUTPUT:40"), VowHolds.distinct(bound, "b"), false, false));
        // The Sealed Domain and Clash Weakness pair is caught both inside one spec and against a
        // held vow, and the message says which vow holds which part.
        assertEquals("Sealed Domain can't be combined with Clash Weakness (a sealed domain never clashes)",
                VowHolds.conflict(v("C|SEALED_DOMAIN:0,CLASH_WEAKNESS:20,AMPLIFIED_OUTPUT:10"), List.of(), false, false));
        assertEquals("Clash Weakness can't be combined with Sealed Domain, which your vow \"S\" has (a sealed domain never clashes)",
                VowHolds.conflict(v("C|CLASH_WEAKNESS:20,AMPLIFIED_OUTPUT:10"),
                        List.of(e("s", "S|SEALED_DOMAIN:0,FLEET:1")), false, false));
    }

    // ---- auto-fit

    @Test
    void fitRaisesTheBestRestrictionFirst() {
        // At grade 7 only more restriction was needed: Glass Body rises from 10 to 40, AO stays at
        // 60, and each move is listed as "Name old -> new".
        VowFit.Result r = VowFit.fit(v("F|GLASS_BODY:10,AMPLIFIED_OUTPUT:60"), 7, null);
        assertEquals(40, r.spec().mag(Comp.GLASS_BODY));
        assertEquals(60, r.spec().mag(Comp.AMPLIFIED_OUTPUT));
        assertEquals(List.of("Glass Body 10 -> 40"), r.changes());
        assertNull(r.spec().validate());
    }

    @Test
    void fitStopsRaisingAtTheGradeMaxThenLowersBenefits() {
        // Grade 1 lets Glass Body reach 20; the rest is closed by lowering AO 60 -> 30.
        String text = "F|GLASS_BODY:10,AMPLIFIED_OUTPUT:55";
        // raw keeps the typed magnitudes, so the change reads from 55 even though the parsed spec
        // snapped AO to 60.
        VowFit.Result r = VowFit.fit(v(text), 1, VowFit.raw(text));
        assertEquals(List.of("Glass Body 10 -> 20", "Amplified Output 55 -> 30"), r.changes());
        assertNull(r.spec().validate());
        // Without tension only benefits move: 60 must drop to 10 to fit under 5 points.
        VowFit.Result calm = VowFit.fit(v("F|GLASS_BODY:10,AMPLIFIED_OUTPUT:60"), 7, null, false);
        assertEquals(List.of("Amplified Output 60 -> 10"), calm.changes());
    }

    @Test
    void fitLowersTheCheapestStepThatClearsTheGap() {
        // 28 given, 31 spent (Hardened 20 = 10, AO 20 = 7, Prime 2 = 14): over by 3. Steps cost
        // 5, 4 and 7; the cheapest that clears 3 is AO's.
        VowFit.Result r = VowFit.fit(v("F|SEALED_DOMAIN:0,C_EMPTY_HANDS:0,HARDENED_BODY:20,AMPLIFIED_OUTPUT:20,PHYSICAL_PRIME:2"), 7, null);
        assertEquals(List.of("Amplified Output 20 -> 10"), r.changes());
        // Nothing left to lower: the result stays over budget, unchanged.
        VowFit.Result stuck = VowFit.fit(v("F|C_EMPTY_HANDS:0,FLEET:1,PHYSICAL_PRIME:1"), 7, null);
        // With nothing to lower, fit returns the spec with no changes and validate still reports
        // it.
        assertEquals(List.of(), stuck.changes());
        assertNotNull(stuck.spec().validate());
    }

    @Test
    void rawKeepsOnlyWellFormedEntries() {
        // raw keeps only NAME:int pairs and drops non-numeric values, bare names and entries with
        // two colons. A later duplicate wins, so FLEET ends at 2, and text without a bar or null
        // gives an empty map.
        assertEquals(Map.of("AMPLIFIED_OUTPUT", 65, "FLEET", 2), VowFit.raw("N|AMPLIFIED_OUTPUT:65,GLASS_BODY:x,FOO,FLEET:1,FLEET:2,A:1:2"));
        assertEquals(Map.of(), VowFit.raw("no bar"));
        assertEquals(Map.of(), VowFit.raw(null));
    }
}
