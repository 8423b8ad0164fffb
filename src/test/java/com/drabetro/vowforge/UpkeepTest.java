/*
 * Runs a scripted host session that grants an advancement, forges a vow through the op command and
 * reads the player's status. It then kills the player, respawns them and moves them to the nether.
 * After each of these steps the status must show the same halved maximum health and the same list
 * of effect levels.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J17: a vow's effects and max-health modifier are put on by the ticks, and again after a respawn and a dimension change. */
class UpkeepTest {
    @Test
    void lifeTollHalvesMaxHealthAndComesBackAfterRespawn() throws Exception {
        HostRun run = new HostRun("upkeep");
        String effects = "effects: vowforge:vow_life_toll 10, vowforge:vow_glass_body 10, vowforge:vow_heavy_toll 10, "
                + "vowforge:vow_amplified_output 8, vowforge:binding_vows 1";
        // The advancement and its tick happen before the forge command, so the status read after
        // the next tick reflects a sealed vow.
        String out = run.type("advancement Dev jujutsucraft:sorcerer_grade_special", "tick 20",
                "/vowforge forge Dev Glass|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40", "tick 20", "status");
        assertHas(out, "[chat] [Vow Forge] Vow sealed: Glass", "[host] Dev: hp 10.0/10.0 in minecraft:overworld, ce 0.0/0.0, " + effects);
        // One status is read straight after the respawn and one after the dimension change plus a
        // tick; both must match the effect list seen before death.
        out = run.type("kill Dev", "respawn", "status", "dimension nether", "tick 20", "status");
        assertHas(out, "[host] Dev respawned (hp 10.0/10.0)", "[host] Dev: hp 10.0/10.0 in minecraft:overworld, ce 0.0/0.0, " + effects,
                "[host] Dev: hp 10.0/10.0 in minecraft:the_nether, ce 0.0/0.0, " + effects);
    }
}
