/*
 * Pins VowSpec's name|KEY:value,... text form and its validate overloads. A null result from
 * validate means the vow is accepted, and any other result is the exact refusal message. Each test
 * decodes a string through the spec helper, then checks part order, magnitudes, point totals or
 * messages, so changes to VowSpec's rounding or wording break these tests.
 */
package com.drabetro.vowforge.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The vow spec text format and validation. */
class VowSpecTest {

    private static VowSpec spec(String text) {
        return VowSpec.decode(text);
    }

    @Test
    void encodeDecodeRoundTripStripsSeparatorsFromName() {
        VowSpec s = new VowSpec("A|b,c", Map.of(Comp.GLASS_BODY, 30));
        assertEquals("Abc|GLASS_BODY:30", s.encode());
        // Decoding, encoding and decoding again must keep the parts in their written order,
        // including the zero-valued NIGHTBOUND.
        VowSpec back = spec(spec("X|NIGHTBOUND:0,GLASS_BODY:30,AMPLIFIED_OUTPUT:40").encode());
        assertEquals(List.of(Comp.NIGHTBOUND, Comp.GLASS_BODY, Comp.AMPLIFIED_OUTPUT), List.copyOf(back.parts.keySet()));
        assertEquals("X|NIGHTBOUND:0,GLASS_BODY:30,AMPLIFIED_OUTPUT:40", back.encode());
    }

    @Test
    void decodeToleratesMalformedBodies() {
        assertNull(VowSpec.decode(null));
        assertNull(VowSpec.decode("no separator"));
        // Unknown keys skipped, a missing value clamps to min, a repeat keeps its first slot,
        // and 55 snaps half-up onto the 10-step grid.
        VowSpec s = spec("N|AMPLIFIED_OUTPUT:35,BOGUS:3,GLASS_BODY,AMPLIFIED_OUTPUT:55");
        assertEquals(List.of(Comp.AMPLIFIED_OUTPUT, Comp.GLASS_BODY), List.copyOf(s.parts.keySet()));
        assertEquals(60, s.mag(Comp.AMPLIFIED_OUTPUT));
        assertEquals(10, s.mag(Comp.GLASS_BODY));
        // A non-numeric value on one part doesn't stop the next part from being read, and
        // SEALED_DOMAIN's 9 comes back as 0.
        assertEquals(0, spec("N|AMPLIFIED_OUTPUT:x,SEALED_DOMAIN:9").mag(Comp.SEALED_DOMAIN));
        assertEquals(10, spec("N|AMPLIFIED_OUTPUT:x").mag(Comp.AMPLIFIED_OUTPUT));
        // An empty parts list still decodes to a spec, so validate can name what is missing.
        assertEquals("Pick at least one restriction or condition", spec("N|").validate());
    }

    @Test
    void balancedSpecIsValid() {
        // Glass Body 50 gives 25 points, Amplified Output 70 costs round(23.3) = 23.
        VowSpec s = spec("Glass Cannon|GLASS_BODY:50,AMPLIFIED_OUTPUT:70");
        assertEquals(25, s.restrictionPoints());
        assertEquals(23, s.benefitPoints());
        assertNull(s.validate());
        // A negative allowance counts as 0, so it can't tighten the budget.
        assertNull(s.validate(false, -5));
        // A condition alone fills the restriction side: Empty Hands gives 8, AO 10 costs 3.
        assertNull(spec("C|C_EMPTY_HANDS:0,AMPLIFIED_OUTPUT:10").validate());
    }

    @Test
    void unbalancedSpecIsRefusedUnlessTheAllowanceCoversIt() {
        VowSpec s = spec("U|GLASS_BODY:20,AMPLIFIED_OUTPUT:60");
        assertEquals("Benefits cost 20 but restrictions only give 10", s.validate());
        // Glass Body 20 gives 10 and Amplified Output 60 costs 20, a gap of 10, so an allowance of
        // 9 still fails and 10 is the least that passes.
        assertNotNull(s.validate(false, 9));
        assertNull(s.validate(false, 10));
        // Prepared vows skip the budget.
        assertNull(s.validate(true));
    }

    @Test
    void malformedSpecsGetTheirReason() {
        assertEquals("Give the vow a name", spec("   |GLASS_BODY:20,AMPLIFIED_OUTPUT:10").validate());
        // Names are trimmed before the checks: 25 letters are refused, while 24 letters with
        // spaces around them pass.
        assertEquals("Name is too long (max 24)", spec("abcdefghijklmnopqrstuvwxy|GLASS_BODY:20,AMPLIFIED_OUTPUT:10").validate());
        assertNull(spec("  abcdefghijklmnopqrstuvwx  |GLASS_BODY:20,AMPLIFIED_OUTPUT:10").validate());
        assertEquals("Pick at least one restriction or condition", spec("N|AMPLIFIED_OUTPUT:10").validate());
        assertEquals("Pick at least one benefit", spec("N|GLASS_BODY:20").validate());
        // The Black Flash rule still applies when validate(true) skips the budget.
        assertEquals("Only one Black Flash effect per vow",
                spec("N|GLASS_BODY:50,BF_FOCUS:1,BF_IMPACT:5").validate(true));
    }

    @Test
    void perSideCapsConditionsEvenWhenPrepared() {
        // NIGHTBOUND counts as a condition alongside the six C_ keys, making seven, and that cap
        // holds even with validate(true).
        VowSpec conds = spec("N|NIGHTBOUND:0,C_EMPTY_HANDS:0,C_DEPTHS:0,C_EXORCIST:0,C_STORM:0,C_UNTOUCHED:0,"
                + "C_REVEALED:0,AMPLIFIED_OUTPUT:10");
        assertEquals(7, conds.conditions().size());
        assertEquals("Max 6 conditions per vow", conds.validate(true));
        VowSpec restr = spec("N|SEALED_DOMAIN:0,NO_REVERSAL:0,UNARMED_OATH:0,NO_SPRINT:0,ANNOUNCE:0,GROUNDED:0,"
                + "VEILED_EYES:0,AMPLIFIED_OUTPUT:10");
        // Unlike the condition cap, the restriction cap is lifted when prepared, since
        // validate(true) accepts the same spec.
        assertEquals("Max 6 restrictions and 6 benefits", restr.validate());
        assertNull(restr.validate(true));
    }
}
