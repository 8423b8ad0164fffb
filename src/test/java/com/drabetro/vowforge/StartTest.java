package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J0/J1: the host loads the mod, and the player's commands reach it. */
class StartTest {
    @Test
    void helpAnswersWithTheHelpLines() throws Exception {
        String out = new HostRun("start").type("/vowforge help");
        assertHas(out, "[chat] /vowforge list  - your active vows", "[chat] Ops: forge, clear, unlock, loot, bench, selftest");
    }
}
