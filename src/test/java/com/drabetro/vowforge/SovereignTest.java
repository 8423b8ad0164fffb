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
}
