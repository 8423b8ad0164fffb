/*
 * Shows two vow effects on cursed energy: a cap with regeneration, and a higher cost per cast.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J19: a vow caps cursed energy and regenerates it each second. */
class CursedEnergyTest {
    @Test
    void shallowReserveCapsAndDeepReserveRegenerates() throws Exception {
        String out = new HostRun("cursed-energy").type("advancement Dev jujutsucraft:sorcerer_grade_special", "tick 20",
                "/vowforge forge Dev Reserve|SHALLOW_RESERVE:30,DEEP_RESERVE:5", "/vowforge debug ce 100", "tick", "status",
                "/vowforge debug ce 50", "tick 20", "status");
        // One tick cuts 100 CE down to the 70 cap. Starting from 50, twenty ticks bring it to 55,
        // so Deep Reserve 5 adds 5 CE a second.
        assertHas(out, "[host] Dev: hp 20.0/20.0 in minecraft:overworld, ce 70.0/70.0", "[host] Dev: hp 20.0/20.0 in minecraft:overworld, ce 55.0/70.0");
    }

    @Test
    void heavyTollRaisesWhatACastSpends() throws Exception {
        HostRun run = new HostRun("heavy-toll");
        // Without a vow, cast 3405 spends 20 CE.
        assertHas(run.type("/vowforge debug ce 100", "cast 3405", "status"), "ce 80.0/100.0");
        // With Heavy Toll 50, the same cast spends 30, which is the 20 CE cost raised by 50 %.
        assertHas(run.type("tick 100", "advancement Dev jujutsucraft:sorcerer_grade_special", "tick 20",
                "/vowforge forge Dev Toll|HEAVY_TOLL:50,AMPLIFIED_OUTPUT:30", "tick 20", "/vowforge debug ce 100", "cast 3405", "status"),
                "ce 70.0/100.0");
    }
}
