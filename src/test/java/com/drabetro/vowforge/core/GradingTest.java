/*
 * Pins the numeric rules of vow components and grading. The tests show how a component snaps a raw
 * magnitude onto its grid and turns it into points and an effect level. They also show how retired
 * and mirrored components borrow another component's range. Grading maps magnitudes, specs and
 * slot counts onto grades 0 to 7, and 8 means unreachable. Most assertions are fixed worked
 * numbers, and one sweeps every component and grade to check that max and cap never fall.
 */
package com.drabetro.vowforge.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Component magnitudes, points, folded ranges, and the grade each needs. */
class GradingTest {

    @Test
    void clampSnapsFromMinWithHalvesUp() {
        // STUN_WARD runs from 20 to 60. An input of 35 falls between grid points and rounds up to
        // 40, and inputs outside the range are held at its ends.
        assertEquals(40, Comp.STUN_WARD.clamp(35));
        assertEquals(20, Comp.STUN_WARD.clamp(-7));
        assertEquals(60, Comp.STUN_WARD.clamp(999));
        // SEALED_DOMAIN only allows 0, so every input clamps to it.
        assertEquals(0, Comp.SEALED_DOMAIN.clamp(5));
    }

    @Test
    void pointsFollowBaseAndRateIncludingNegativeRates() {
        // C_RETALIATION's points fall as its magnitude rises (10 gives 12, 2 gives 20), which is
        // the negative-rate case.
        assertEquals(12, Comp.C_RETALIATION.points(10));
        assertEquals(20, Comp.C_RETALIATION.points(2));
        assertEquals(10, Comp.ANCHORED.points(256));
        // The 99 is clamped to 0 first, so 20 is the points for SEALED_DOMAIN's only magnitude.
        assertEquals(20, Comp.SEALED_DOMAIN.points(99));
        // Off-grid input is clamped first: 35 -> 40 -> round(13.33).
        assertEquals(13, Comp.AMPLIFIED_OUTPUT.points(35));
    }

    @Test
    void retiredRungsWidenTheirBaseAndRestrictionsMirrorTheirTwin() {
        // AMPLIFIED_OUTPUT's usable max of 150 exceeds its own 100, and its cap of 200 sits above
        // both; BF_FOCUS likewise goes from its own 2 to 4.
        assertEquals(150, Comp.AMPLIFIED_OUTPUT.max);
        assertEquals(100, Comp.AMPLIFIED_OUTPUT.ownMax);
        assertEquals(200, Comp.AMPLIFIED_OUTPUT.cap);
        assertEquals(4, Comp.BF_FOCUS.max);
        assertEquals(2, Comp.BF_FOCUS.ownMax);
        // Glass Body takes Hardened Body's band even though Special Curse widened it to 150.
        assertEquals(50, Comp.GLASS_BODY.max);
        assertEquals(10, Comp.GLASS_BODY.step);
        assertEquals(75, Comp.GLASS_BODY.cap);
        // Leaking keeps its own encoding while borrowing Deep Reserve's numbers.
        assertEquals(1, Comp.LEAKING.encoding);
        assertEquals(Comp.DEEP_RESERVE.max, Comp.LEAKING.max);
        // The mirror link runs one way only: GLASS_BODY points to HARDENED_BODY, but HARDENED_BODY
        // has no mirror.
        assertSame(Comp.HARDENED_BODY, Comp.mirrorOf(Comp.GLASS_BODY));
        assertNull(Comp.mirrorOf(Comp.HARDENED_BODY));
    }

    @Test
    void levelCapsThenEncodes() {
        // AMPLIFIED_OUTPUT 500 is first held to the cap of 200, which encodes as level 40; an
        // input of 12 encodes as 2.
        assertEquals(2, Comp.AMPLIFIED_OUTPUT.level(12));
        assertEquals(40, Comp.AMPLIFIED_OUTPUT.level(500));
        assertEquals(3, Comp.FLEET.level(9));
        assertEquals(1, Comp.ANCHORED.level(256));
    }

    @Test
    void maxForScalesByGradeAndBorrowsRetiredReach() {
        // AO: own grade 1, range 90 -> 40% gives 36, floored to 30 -> 40; grade 4: 63 -> 70.
        assertEquals(10, Grading.maxFor(Comp.AMPLIFIED_OUTPUT, 0));
        assertEquals(40, Grading.maxFor(Comp.AMPLIFIED_OUTPUT, 1));
        assertEquals(70, Grading.maxFor(Comp.AMPLIFIED_OUTPUT, 4));
        assertEquals(150, Grading.maxFor(Comp.AMPLIFIED_OUTPUT, 7));
        assertEquals(150, Grading.maxFor(Comp.AMPLIFIED_OUTPUT, 99));
        // Technique Focus is below its own grade 3 at grade 2, but Field Technique lends 20.
        assertEquals(20, Grading.maxFor(Comp.TECHNIQUE_FOCUS, 2));
        assertEquals(60, Grading.maxFor(Comp.TECHNIQUE_FOCUS, 3));
        // A mirrored restriction reads its twin's own range below the twin's grade.
        assertEquals(10, Grading.maxFor(Comp.VITALITY, 1));
        assertEquals(20, Grading.maxFor(Comp.LIFE_TOLL, 1));
        // SEALED_DOMAIN's max is 0 even at grade 7, because 0 is its only value.
        assertEquals(0, Grading.maxFor(Comp.SEALED_DOMAIN, 7));
    }

    @Test
    void maxAndCapNeverFallAsTheGradeRises() {
        // Every drop from grade g-1 to g, for both max and cap, is collected across all components
        // and grades 1 to 7, so one failure names them all.
        List<String> falls = new ArrayList<>();
        for (Comp c : Comp.values()) {
            for (int g = 1; g <= 7; g++) {
                if (Grading.maxFor(c, g) < Grading.maxFor(c, g - 1))
                    falls.add(c + " max " + Grading.maxFor(c, g - 1) + "->" + Grading.maxFor(c, g) + " at grade " + g);
                if (Grading.capFor(c, g) < Grading.capFor(c, g - 1))
                    falls.add(c + " cap " + Grading.capFor(c, g - 1) + "->" + Grading.capFor(c, g) + " at grade " + g);
            }
        }
        assertEquals(List.of(), falls);
    }

    @Test
    void capForScalesTheCapFromTheOwnGrade() {
        // AMPLIFIED_OUTPUT's cap is 120 at grade 3 and falls to 10 at grade 0, the same value as
        // its grade-0 max.
        assertEquals(120, Grading.capFor(Comp.AMPLIFIED_OUTPUT, 3));
        assertEquals(10, Grading.capFor(Comp.AMPLIFIED_OUTPUT, 0));
        // Below Vitality's grade 4, Life Toll gets the larger of its max and 40% of its own cap.
        assertEquals(40, Grading.capFor(Comp.LIFE_TOLL, 1));
    }

    @Test
    void gradeForFindsTheLowestCoveringGrade() {
        // gradeFor gives the lowest grade whose max covers the magnitude: AO 90 needs 6, 110 needs
        // 7 and 5 fits at grade 1, while SEALED_DOMAIN needs 6 even at 0.
        assertEquals(6, Grading.gradeFor(Comp.AMPLIFIED_OUTPUT, 90));
        assertEquals(7, Grading.gradeFor(Comp.AMPLIFIED_OUTPUT, 110));
        assertEquals(1, Grading.gradeFor(Comp.AMPLIFIED_OUTPUT, 5));
        assertEquals(6, Grading.gradeFor(Comp.SEALED_DOMAIN, 0));
        assertEquals(1, Grading.gradeFor(Comp.C_BOND_RANGE, 32));
        // specGrade takes the highest grade any part needs, so AO 110 pulls this spec to 7; a spec
        // with no parts needs grade 0.
        assertEquals(7, Grading.specGrade(VowSpec.decode("H|GLASS_BODY:50,LIFE_TOLL:30,AMPLIFIED_OUTPUT:110")));
        assertEquals(0, Grading.specGrade(VowSpec.decode("E|")));
    }

    @Test
    void slotGradeAndSlotErrorFollowTheSlotTables() {
        // This spec has one restriction, five benefits and no conditions. Grade 4 is the lowest
        // grade whose slot table allows five benefits.
        VowSpec five = VowSpec.decode("F|GLASS_BODY:50,AMPLIFIED_OUTPUT:10,HARDENED_BODY:10,FLEET:1,VITALITY:10,FLURRY:10");
        assertEquals(4, Grading.slotGrade(five));
        // slotError names the grade's tier, that tier's per-vow limits and this spec's
        // restriction/benefit/condition counts; it returns null when the grade allows the counts.
        assertEquals("Semi-Grade 2 allows 4 restrictions, 4 benefits and 3 conditions per vow (this one: 1/5/0)",
                Grading.slotError(five, 3));
        assertNull(Grading.slotError(five, 4));
        // Three conditions push slotGrade to 3, and at grade 0 the message is worded for the tier
        // named Grade 4.
        VowSpec threeConds = VowSpec.decode("C|NIGHTBOUND:0,C_DEPTHS:0,C_STORM:0,AMPLIFIED_OUTPUT:10");
        assertEquals(3, Grading.slotGrade(threeConds));
        assertTrue(Grading.slotError(threeConds, 0).startsWith("Grade 4 allows 4 restrictions"));
        assertEquals(1, Grading.slotGrade(VowSpec.decode("S|GLASS_BODY:20,AMPLIFIED_OUTPUT:10")));
        VowSpec seven = VowSpec.decode("S|GLASS_BODY:50,AMPLIFIED_OUTPUT:10,HARDENED_BODY:10,FLEET:1,VITALITY:10,"
                + "FLURRY:10,STEADFAST:10,SPRING_STEP:1");
        // Seven benefits exceed every grade's slot table, so slotGrade returns 8, which gradeName
        // renders as never.
        assertEquals(8, Grading.slotGrade(seven));
        assertEquals("never", Grading.gradeName(Grading.slotGrade(seven)));
    }
}
