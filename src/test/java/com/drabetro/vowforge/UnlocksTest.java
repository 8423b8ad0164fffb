/*
 * Runs a scripted host session that kills a mod entity, grants an advancement and holds an item,
 * then checks that each of the three triggers announces its unlock in chat and that the player's
 * unlock list marks all three done while rct stays open.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J24: kills, advancements and carried items grant unlocks. */
class UnlocksTest {
    @Test
    void killAdvancementAndItemUnlock() throws Exception {
        String out = new HostRun("unlocks").type("spawn jujutsucraft:mahito", "kill mahito Dev",
                "advancement Dev jujutsucraft:black_flash", "hold jujutsucraft:sukuna_finger", "tick 20", "/vowforge unlock list Dev");
        assertHas(out, "[chat] [Vow Forge] Unlocked: Mahito exorcised. New vow available.",
                "[chat] [Vow Forge] Unlocked: Black Flash. New vow available.", "[chat] [Vow Forge] Unlocked: Sukuna's Finger. New vow available.",
                "[chat] [x] kill_mahito", "[chat] [x] black_flash", "[chat] [x] finger", "[chat] [ ] rct");
    }
}
