package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J18: a vow scales the damage its holder takes and deals. */
class DamageTest {
    @Test
    void glassVowScalesHitsTakenAndDealt() throws Exception {
        String out = new HostRun("damage").type("advancement Dev jujutsucraft:sorcerer_grade_special", "tick 20",
                "/vowforge forge Dev Glass|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40", "tick 60",
                "spawn zombie", "spawn pig", "hurt zombie Dev 4", "hurt Dev pig 5");
        // Glass Body (stored at its cap, 50): 4 becomes 6. Amplified Output 40: 5 becomes 7 (a pig has no armor).
        assertHas(out, "[host] zombie hits Dev for 4.00: Dev took 6.00 (hp 4.0/10.0)", "[host] Dev hits pig for 5.00: pig took 7.00 (hp 3.0/10.0)");
    }
}
