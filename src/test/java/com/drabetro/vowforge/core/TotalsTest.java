/*
 * Tests how Totals folds vow specs into channel totals and multipliers. It sums or keeps the
 * strongest value per component, drops benefits when a condition fails, and clamps to server
 * limits and caps. The tests also cover cursed energy and cooldown rules, Black Flash rolls,
 * enhancement folding, and StackCaps' per-channel caps and dead drawback points. Totals holds
 * mutable static limits and bfRollCap, so each test is followed by a reset.
 */
package com.drabetro.vowforge.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Folding vows into totals, server limits, and stack caps. */
class TotalsTest {

    /**
     * Some tests change the static limits and bfRollCap, so both are restored after every test to
     * keep the results independent of run order.
     */
    @AfterEach
    void restore() {
        Totals.resetLimits();
        Totals.bfRollCap = 6;
    }

    private static VowSpec v(String text) {
        return VowSpec.decode(text);
    }

    /**
     * Takes alternating Comp and level arguments and keys each level by the component's effectId;
     * the LinkedHashMap keeps argument order.
     */
    private static Totals lv(Object... kv) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(((Comp) kv[i]).effectId, (Integer) kv[i + 1]);
        return Totals.fromLevels(m);
    }

    @Test
    void stackingSumsOrKeepsTheStrongestThenClampsToLimits() {
        Totals t = Totals.of(List.of(v("A|GLASS_BODY:50,AMPLIFIED_OUTPUT:100,FLEET:1"),
                v("A|GLASS_BODY:50,AMPLIFIED_OUTPUT:100,FLEET:2")), false);
        // Glass 100 is held to Hardened Body's cap 75; AO 200 is held to the dealt limit 150.
        assertEquals(75, t.damageTakenPct);
        assertEquals(150, t.damageDealtPct);
        // Fleet keeps the strongest (2), not the sum.
        assertEquals(2, t.speed);
    }

    @Test
    void failedConditionDropsBenefitsButKeepsRestrictions() {
        // The flag is whether it is night. With false, Nightbound's AO benefit drops while Glass
        // Body stays, and Sunbound keeps its benefit.
        List<VowSpec> vows = List.of(v("N|NIGHTBOUND:0,GLASS_BODY:20,AMPLIFIED_OUTPUT:30"));
        Totals day = Totals.of(vows, false);
        assertEquals(0, day.damageDealtPct);
        assertEquals(20, day.damageTakenPct);
        assertEquals(30, Totals.of(vows, true).damageDealtPct);
        assertEquals(30, Totals.of(List.of(v("S|SUNBOUND:0,GLASS_BODY:20,AMPLIFIED_OUTPUT:30")), false).damageDealtPct);
    }

    @Test
    void channelsFloorAtTheServerLimits() {
        // The raw sums overshoot here, so health and damage taken come back at their floors of -50
        // and -60.
        Totals t = lv(Comp.VITALITY, 2, Comp.LIFE_TOLL, 16, Comp.GLASS_BODY, 2, Comp.HARDENED_BODY, 18,
                Comp.INSECT_ARMOR, 10);
        assertEquals(-50, t.healthPct);
        assertEquals(-60, t.damageTakenPct);
        // Insect Armor pushes a technique hit to -110%, floored at 1 - 60/100.
        assertEquals(0.4f, t.takenMultiplier(true), 1e-6);
        // FRAIL_STRIKES 20 cuts dealt damage to a 0.1 multiplier. EFFICIENT_FLOW lowers a positive
        // CE cost by 10 and leaves a negative one alone.
        assertEquals(0.1f, lv(Comp.FRAIL_STRIKES, 20).dealtMultiplier(false, true, false, false), 1e-6);
        assertEquals(-10, lv(Comp.EFFICIENT_FLOW, 5).ceAdjustment(40), 1e-9);
        assertEquals(0, lv(Comp.EFFICIENT_FLOW, 5).ceAdjustment(-40), 1e-9);
    }

    @Test
    void cursedEnergyPoolCutsStackToAFloor() {
        // Shallow Reserve, Lesser HR and BF Mastery each take from the CE pool down to a floor,
        // and HR_ABSOLUTE leaves a pool of 0 at any size.
        assertEquals(45, lv(Comp.SHALLOW_RESERVE, 2, Comp.HR_LESSER, 1, Comp.BF_MASTERY, 1).ceCapPct);
        // Greater replaces Lesser rather than stacking.
        assertEquals(40, lv(Comp.SHALLOW_RESERVE, 2, Comp.HR_LESSER, 1, Comp.HR_GREATER, 1).ceCapPct);
        assertEquals(20, lv(Comp.SHALLOW_RESERVE, 10, Comp.HR_GREATER, 1).ceCapPct);
        assertEquals(0, lv(Comp.HR_ABSOLUTE, 1).ceCap(1000), 1e-9);
    }

    @Test
    void cooldownsAndBlackFlashRespectTheirCaps() {
        // The cooldown penalty adds Slow Recovery and Cataclysm, but the total stops at 150%.
        assertEquals(150, lv(Comp.SLOW_RECOVERY, 30, Comp.BF_CATACLYSM, 1).cooldownPenaltyPct());
        // Cut 50 (capped) and penalty 25: 20 * 0.75 = 15.
        assertEquals(15, lv(Comp.SWIFT_RECOVERY, 12, Comp.BF_CATACLYSM, 1).cooldownDuration(20));
        // bfRolls is capped by the static bfRollCap, which is 6 by default, so lowering the cap to
        // 3 changes the result at once.
        Totals bf = lv(Comp.BF_FOCUS, 4, Comp.BF_MASTERY, 4);
        assertEquals(6, bf.bfRolls());
        Totals.bfRollCap = 3;
        assertEquals(3, bf.bfRolls());
        assertEquals(1.2, lv(Comp.BF_IMPACT, 5).bfMultiplier(), 1e-9);
    }

    @Test
    void enhancementRaisesTheDealtCeilingByMagnitudePastCapacity() {
        // Level 100 is magnitude 500. Without enhancement it is held to 150; with enhancement the
        // ceiling rises by the amount past channel capacity.
        Map<String, Integer> m = Map.of(Comp.AMPLIFIED_OUTPUT.effectId, 100);
        assertEquals(150, Totals.fromLevels(m, false).damageDealtPct);
        // Capacity of the AO channel: 200 + 60 + 150 = 410, so 500 lifts the ceiling by 90.
        assertEquals(240, Totals.fromLevels(m, true).damageDealtPct);
    }

    @Test
    void limitsClampToSafeCeilingsAndShortSyncIsIgnored() {
        // setLimits clamps each argument: a DR of 120 becomes 95 and a refund of -5 becomes 0.
        // When limits are switched off, the numbers given are ignored and the list shows 0 for off
        // followed by the default values.
        Totals.setLimits(true, 120, -5, 50, 150, 60, 150);
        assertEquals(95, Totals.limDR);
        assertEquals(0, Totals.limRefund);
        Totals.setLimits(false, 1, 1, 1, 1, 1, 1);
        assertEquals(List.of(0, 95, 75, 90, 10000, 95, 1000), Totals.limitsList());
        // A sync list shorter than seven entries is ignored, which leaves limits off; a longer
        // list is applied from its first seven entries.
        Totals.limitsFrom(List.of(1, 10, 10, 10, 10, 10));
        assertFalse(Totals.limitsOn);
        Totals.limitsFrom(List.of(1, 10, 20, 30, 40, 50, 60, 99));
        assertEquals(List.of(1, 10, 20, 30, 40, 50, 60), Totals.limitsList());
    }

    @Test
    void enhancedVowFoldsItsGainIntoTheLevel() {
        // e and twin hold equal text, but enhancement follows the object passed as e, so twin's AO
        // stays at level 30 / 5 = 6.
        VowSpec e = v("E|GLASS_BODY:20,AMPLIFIED_OUTPUT:30");
        VowSpec twin = v("E|GLASS_BODY:20,AMPLIFIED_OUTPUT:30");
        // AO 30 * 1.1^10 = 77.8 -> 78, so the gain is 48 and the level is 78 / 5.
        Map<String, Integer> out = Totals.levels(List.of(e), Totals.assume(false), 7, e, 10);
        assertEquals(15, out.get(Comp.AMPLIFIED_OUTPUT.effectId));
        assertEquals(10, out.get(Comp.GLASS_BODY.effectId));
        assertEquals(6, Totals.levels(List.of(twin), Totals.assume(false), 7, e, 10).get(Comp.AMPLIFIED_OUTPUT.effectId));
    }

    @Test
    void stackCapIsTwiceTheGradeMaxScaledAndFloored() {
        // capOf is twice the grade max scaled by the percent, floored, or -1 for no cap. AO at
        // grade 4 is 2 * 70 = 140 at 100%, and 33% gives 46.2, floored to 45. FLEET, C_WOUNDED and
        // 0% have no cap.
        assertEquals(140, StackCaps.capOf(Comp.AMPLIFIED_OUTPUT, 4, 100));
        assertEquals(45, StackCaps.capOf(Comp.AMPLIFIED_OUTPUT, 4, 33));
        assertEquals(5, StackCaps.capOf(Comp.BF_IMPACT, 0, 10));
        assertEquals(-1, StackCaps.capOf(Comp.AMPLIFIED_OUTPUT, 4, 0));
        assertEquals(-1, StackCaps.capOf(Comp.FLEET, 4, 100));
        assertEquals(-1, StackCaps.capOf(Comp.C_WOUNDED, 4, 100));
    }

    @Test
    void stackCapsApplyBeforeLevelFolding() {
        // At grade 4 and 50%, the AO cap is 140 * 0.5 = 70, which capOut reports, so the level is
        // 14. Without stack caps the sum of 140 meets the grader cap, giving level 28.
        List<VowSpec> vows = List.of(v("A|GLASS_BODY:50,AMPLIFIED_OUTPUT:70"), v("B|GLASS_BODY:50,AMPLIFIED_OUTPUT:70"));
        Map<Comp, Integer> capOut = new LinkedHashMap<>();
        Map<String, Integer> capped = Totals.levels(vows, Totals.assume(false), 4, null, 0, 50, capOut);
        assertEquals(70, capOut.get(Comp.AMPLIFIED_OUTPUT));
        assertEquals(14, capped.get(Comp.AMPLIFIED_OUTPUT.effectId));
        // Without stack caps the grader cap at grade 4 (140) applies instead.
        assertEquals(28, Totals.levels(vows, Totals.assume(false), 4).get(Comp.AMPLIFIED_OUTPUT.effectId));
    }

    @Test
    void deadDrawbackPointsShareChannelRoom() {
        List<VowSpec> active = List.of(v("A|LIFE_TOLL:50,AMPLIFIED_OUTPUT:10"));
        // Life Toll's channel allows 60; 10 is left, so 30 -> points(30) - points(10) = 15 - 5.
        assertEquals(10, StackCaps.deadDrawbackPoints(active, v("C|LIFE_TOLL:30,AMPLIFIED_OUTPUT:10"), 7, 0));
        // Life Toll 10 fits in the 10 left in the channel, so none of its points are dead.
        assertEquals(0, StackCaps.deadDrawbackPoints(active, v("C|LIFE_TOLL:10,AMPLIFIED_OUTPUT:10"), 7, 0));
        // 30 held: Life Toll 20 fits and uses 20 of the 30 left, so Grade 2 Sacrifice 20 has only 10.
        List<VowSpec> thirty = List.of(v("A|LIFE_TOLL:30,AMPLIFIED_OUTPUT:10"));
        assertEquals(6, StackCaps.deadDrawbackPoints(thirty,
                v("C|LIFE_TOLL:20,GRADE2_SACRIFICE:20,AMPLIFIED_OUTPUT:10"), 7, 0));
        // Stack cap path: Glass Body's cap at grade 7, 100%, is 100; 80 held leaves 20 of 50.
        assertEquals(15, StackCaps.deadDrawbackPoints(List.of(v("A|GLASS_BODY:50,AMPLIFIED_OUTPUT:10"),
                v("B|GLASS_BODY:30,AMPLIFIED_OUTPUT:10")), v("C|GLASS_BODY:50,AMPLIFIED_OUTPUT:10"), 7, 100));
    }
}
