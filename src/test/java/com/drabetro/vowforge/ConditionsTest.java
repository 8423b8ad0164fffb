package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J20: a vow's benefits hold only while its condition is met; a vow above the player's grade pauses and resumes, with a word in chat. */
class ConditionsTest {
    @Test
    void hellboundBenefitsOnlyInTheNetherAndPausesBelowItsGrade() throws Exception {
        HostRun run = new HostRun("conditions");
        String out = run.type("/vowforge debug grade 7", "/vowforge forge Dev Hell|C_NETHER:0,AMPLIFIED_OUTPUT:50", "tick 20", "status",
                "dimension nether", "tick 5", "status");
        assertHas(out, "in minecraft:overworld, ce 0.0/0.0, effects: vowforge:vow_c_nether 1, vowforge:binding_vows 1\n",
                "in minecraft:the_nether, ce 0.0/0.0, effects: vowforge:binding_vows 1, vowforge:vow_amplified_output 10, vowforge:vow_c_nether 1\n");
        assertHas(run.type("/vowforge debug grade 1", "tick 20", "/vowforge debug grade 7", "tick 20"),
                "[chat] [Vow Forge] \"Hell\" is suspended (Requires: Semi-Grade 1).", "[chat] [Vow Forge] \"Hell\" resumes.");
    }
}
