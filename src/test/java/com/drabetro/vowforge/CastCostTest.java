package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J22: a technique cast (the technique and its cooldown in one tick) pays the vow's cast costs. */
class CastCostTest {
    @Test
    void bloodPriceAndExhaustingCastsCharge() throws Exception {
        String out = new HostRun("cast-cost").type("advancement Dev jujutsucraft:sorcerer_grade_special", "tick 20",
                "/vowforge forge Dev Blood|BLOOD_PRICE:3,EXHAUSTING_CASTS:4,AMPLIFIED_OUTPUT:30", "tick 20",
                "effect Dev jujutsucraft:cursed_technique 5", "effect Dev jujutsucraft:cooldown_time 10", "status");
        assertHas(out, "[host] Dev: hp 17.0/20.0", "minecraft:slowness 1 (4 s)");
    }
}
