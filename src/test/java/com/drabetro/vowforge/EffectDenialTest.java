/*
 * Checks that a NO_GUARD vow keeps the guard effect off its holder while another effect, zone,
 * still applies.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J21: a vow keeps an effect off its holder. */
class EffectDenialTest {
    @Test
    void noGuardRefusesTheGuard() throws Exception {
        String out = new HostRun("effect-denial").type("advancement Dev jujutsucraft:sorcerer_grade_special", "tick 20",
                "/vowforge forge Dev Open|NO_GUARD:0,AMPLIFIED_OUTPUT:30", "tick 20",
                "effect Dev jujutsucraft:guard 5", "effect Dev jujutsucraft:zone 5");
        // Zone is the control case: without it, the guard check could pass only because no effect
        // applies at all.
        assertHas(out, "[host] Dev did not take jujutsucraft:guard", "[host] Dev has jujutsucraft:zone");
    }
}
