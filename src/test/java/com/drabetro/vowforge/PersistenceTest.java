/*
 * Builds player state and level state in one world, restarts it, and checks that the vow, unlock
 * and pact lists read back the same.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J32: vows and unlocks (player data) and pacts (level data) are still there after saving, quitting and starting again. */
class PersistenceTest {
    @Test
    void vowsUnlocksAndPactsSurviveARestart() throws Exception {
        HostRun run = new HostRun("persistence");
        String offer = run.type("player Alex", "player Dev", "party Dev Alex", "/vowforge activate s_novice",
                "/vowforge unlock grant Dev finger", "/vowforge pact propose Alex p_non_aggression", "player Alex", "/vowforge pact list");
        // The regex is limited to offers from Dev, so accept gets Dev's offer number.
        String id = offer.replaceAll("(?s).*offer #(\\d+) from Dev.*", "$1");
        run.type("/vowforge pact accept " + id, "player Dev");
        // restart saves and quits before starting again, so every line after it reads state that
        // was reloaded. The vow line must also keep its full spec.
        String out = run.type("restart", "/vowforge list", "/vowforge unlock list Dev", "/vowforge pact list");
        assertHas(out, "[host] saved and quit; starting the world again",
                "[chat] 1. [p:s_novice] Novice's Oath (10 / 10 pts): Novice's Oath|GLASS_BODY:20,AMPLIFIED_OUTPUT:30",
                "[chat] [x] finger", "[chat] #1 Non-Aggression Pact with Alex (you: Signatory)");
    }
}
