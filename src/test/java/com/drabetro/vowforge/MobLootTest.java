package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** J28: a jujutsu mob killed by a player drops materials by its strength tier; other deaths drop nothing. */
class MobLootTest {
    @Test
    void specialGradeCurseDropsDiamonds() throws Exception {
        HostRun run = new HostRun("mob-loot");
        // Strength XIII puts the curse in the Special Grade tier, which always drops 2-4 diamonds.
        assertHas(run.type("spawn jujutsucraft:cursed_spirit_grade_01 curse", "effect curse minecraft:strength 30 12", "kill curse Dev"),
                " minecraft:diamond\n", "[host] curse died");
        String other = run.type("spawn zombie", "kill zombie Dev", "spawn jujutsucraft:cursed_spirit_grade_01 wild", "kill wild");
        assertFalse(other.contains("dropped"), other);
    }
}
