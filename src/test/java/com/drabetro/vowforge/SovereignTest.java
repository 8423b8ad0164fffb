/*
 * Exercises two sovereign vows. Shadow Sovereign is tried with a tamed Nue at technique 6, and
 * Spirit Sovereign with a deployed cursed spirit at technique 18. Each test checks the buff on the
 * summon, the CE Dev pays for it, and the backlash when the summon dies. The last test also checks
 * that the buff lapses after Dev dies and respawns.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J27: Shadow Sovereign buffs a tamed shikigami for cursed energy, and its death backlashes. */
class SovereignTest {
    @Test
    void tamedShikigamiIsBuffedAndItsDeathHurts() throws Exception {
        String out = new HostRun("sovereign").type("advancement Dev jujutsucraft:sorcerer_grade_2", "/vowforge debug technique 6",
                "/vowforge debug ce 100", "tick 20", "/vowforge activate t_shadow_sovereign", "spawn jujutsucraft:nue nue Dev",
                "tick 20", "status nue", "status", "kill nue", "status");
        assertHas(out, "[host] nue: hp 20.0/20.0 in minecraft:overworld, effects: minecraft:strength 2 (3 s), minecraft:speed 1 (3 s), "
                        + "minecraft:resistance 1 (3 s)",
                "[host] Dev: hp 20.0/20.0 in minecraft:overworld, ce 97.0/", "[actionbar] A shadow falls; you feel it.",
                "[host] Dev: hp 18.0/20.0", "minecraft:weakness 1 (5 s)");
    }

    @Test
    void deployedSpiritIsBuffedAndItsDeathHurts() throws Exception {
        String out = new HostRun("spirit-sovereign").type("/vowforge debug grade 7", "/vowforge debug technique 18",
                "/vowforge debug ce 100", "tick 20", "/vowforge activate t_spirit_sovereign",
                "spawn jujutsucraft:cursed_spirit_grade_01 spirit Dev", "tick 20", "status spirit", "status", "kill spirit", "status");
        // Under the vow the spirit's maximum HP reads 56. Dev's CE falls from 100 to 98, and the
        // spirit's death costs Dev 0.7 HP and adds Mining Fatigue.
        assertHas(out, "[host] spirit: hp 40.0/56.0", "[host] Dev: hp 14.0/14.0 in minecraft:overworld, ce 98.0/",
                "[actionbar] A spirit you swallowed is torn away.", "[host] Dev: hp 13.3/14.0", "minecraft:mining_fatigue 1 (5 s)");
    }

    @Test
    void spiritLapsesAfterTheOwnerRespawns() throws Exception {
        String out = new HostRun("spirit-respawn").type("/vowforge debug grade 7", "/vowforge debug technique 18",
                "/vowforge debug ce 100", "tick 20", "/vowforge activate t_spirit_sovereign",
                "spawn jujutsucraft:cursed_spirit_grade_01 spirit Dev", "tick 20", "status spirit", "kill Dev", "respawn", "tick 60", "status spirit");
        // After the respawn and 60 ticks, the spirit's maximum HP is back to 40 from 56, which
        // shows the buff has lapsed.
        assertHas(out, "[host] spirit: hp 40.0/56.0", "[host] spirit: hp 40.0/40.0");
    }
}
