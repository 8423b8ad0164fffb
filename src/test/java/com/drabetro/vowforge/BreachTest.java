/*
 * Drives one host run in which a special-grade player forges an unarmed oath, strikes a zombie
 * while holding an iron sword, and then checks that chat, status and the vow list all show the
 * tier-2 breach penalty.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J23: breaking an oath breaks the vow and punishes its holder. */
class BreachTest {
    @Test
    void strikingArmedBreaksTheUnarmedOath() throws Exception {
        String out = new HostRun("breach").type("advancement Dev jujutsucraft:sorcerer_grade_special", "tick 20",
                "/vowforge forge Dev Fist|UNARMED_OATH:0,HEAVY_FISTS:40", "tick 20", "spawn zombie", "hold iron_sword",
                "hurt Dev zombie", "status", "/vowforge list");
        // The expected penalty is tier 2: HP falls from 20 to 16 (the 20 % cut), and the list
        // shows 0/6 vows with a 180 s lock, the same as the 03:00 in chat.
        assertHas(out, "[chat] [Vow Forge] The seal breaks: breaking your vow (struck while holding",
                "Tier 2 (Snapped): -20% HP, Weakness I 30 s, Slowness I 15 s, CE locked 10 s, forge locked 03:00.",
                "[host] Dev: hp 16.0/20.0 in minecraft:overworld, ce 0.0/0.0, effects: minecraft:weakness 1 (30 s), "
                        + "minecraft:slowness 1 (15 s), vowforge:broken_ce_lock 1 (10 s)",
                "[chat] Dev holds 0/6 vows (Special Grade); forge lock 180 s");
    }
}
