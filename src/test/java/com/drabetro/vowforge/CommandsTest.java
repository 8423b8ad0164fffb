/*
 * Checks the /vowforge command tree, each test in a fresh world. It covers catalogue listings,
 * activating and dissolving premades, reveal and enhance status, the operator commands forge,
 * clear and unlock, paid enhancing, and the loot commands. Each test types commands as Dev and
 * searches the joined output for exact chat lines.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J2-J7, J10-J13: the /vowforge commands answer a player as the mod says. */
class CommandsTest {
    @Test
    void cataloguesListTheirEntries() throws Exception {
        // Both catalogue formats are pinned: a component with its range, step and points, and a
        // premade with its spec and its points.
        assertHas(new HostRun("catalogues").type("/vowforge components", "/vowforge premades"),
                "[chat] R GLASS_BODY [10..50 step 10] pts 5..25",
                "[chat] s_novice (Starter): Novice's Oath|GLASS_BODY:20,AMPLIFIED_OUTPUT:30  [10/10]");
    }

    @Test
    void activateListDissolve() throws Exception {
        String out = new HostRun("activate").type("/vowforge activate s_novice", "/vowforge activate s_novice",
                "/vowforge list Dev", "/vowforge dissolve 5", "/vowforge dissolve 1", "/vowforge list");
        // The second activate is refused. Dissolve 5 finds no vow, while dissolve 1 counts as a
        // tier-1 breach, so the list shows 0/3 vows at Grade 4 with a 60 s lock.
        assertHas(out, "[chat] [Vow Forge] Vow sealed: Novice's Oath", "[chat] [Vow Forge] That vow is already active",
                "[chat] 1. [p:s_novice] Novice's Oath (10 / 10 pts)", "[chat] No vow at that index",
                "Tier 1 (Frayed): -10% HP, Weakness I 15 s, forge locked 01:00.",
                "[chat] Dev holds 0/3 vows (Grade 4); forge lock 60 s");
    }

    @Test
    void revealAndEnhanceStatus() throws Exception {
        assertHas(new HostRun("reveal").type("/vowforge reveal", "/vowforge enhance"),
                "[actionbar] [Vow Forge] No active vow uses Technique Revealed",
                "[chat] [Vow Forge] Enhanced: none | TP 0 | next cost 100 | Requires Special Grade");
    }

    @Test
    void opForgeClearAndUnlocks() throws Exception {
        // The first spec has no benefit and is rejected, so only the second forge succeeds.
        String out = new HostRun("ops").type("/vowforge forge Dev Bad|GLASS_BODY:10",
                "/vowforge forge Dev X|AMPLIFIED_OUTPUT:10,GLASS_BODY:20", "/vowforge clear Dev", "/vowforge list",
                "/vowforge unlock grant Dev kill_gojo", "/vowforge unlock list Dev", "/vowforge unlock revoke Dev kill_gojo",
                "player Alice", "/vowforge clear Dev");
        // Once Alice is the active player, the same clear command fails on its argument.
        assertHas(out, "[chat] Rejected: Pick at least one benefit", "[chat] Forged", "[chat] Cleared",
                "[chat] Dev holds 0/3 vows (Grade 4); forge lock 0 s", "[chat] Granted kill_gojo",
                "[chat] [x] kill_gojo - Kill Satoru Gojo", "[chat] Revoked kill_gojo",
                "[chat] Incorrect argument for command\n[chat] vowforge clear Dev<--[HERE]");
    }

    @Test
    void enhancingInSurvivalPaysTrainingPoints() throws Exception {
        HostRun run = new HostRun("enhance-tp");
        // Survival mode makes enhancing cost training points, and Special Grade is the requirement
        // the enhance status names.
        run.type("/gamemode survival", "advancement Dev jujutsucraft:sorcerer_grade_special",
                "advancement Dev jujutsucraft:mastery_domain_expansion", "tick 20", "/vowforge activate s_novice");
        // A zombie pays 10 Combat XP, which Jujutsu Slop counts as 10 training points.
        for (int i = 0; i < 10; i++) run.type("spawn zombie z" + i, "kill z" + i + " Dev");
        // Ten zombies give 100 TP, exactly the first level's cost. After the restart the level is
        // still there, the 100 TP are shown as at risk, and the next cost is 200.
        assertHas(run.type("/vowforge enhance p:s_novice", "restart", "/vowforge enhance"),
                "[chat] [Vow Forge] Vow enhanced to level 1 (x1.10) for 100 TP.",
                "[chat] [Vow Forge] Enhanced: p:s_novice +1 (100 TP at risk) | TP 0 | next cost 200");
    }

    @Test
    void lootReloadAndDebug() throws Exception {
        // Reload reports how many tiers it read from vowforge-loot.json, and debug switches
        // logging on.
        assertHas(new HostRun("loot").type("/vowforge loot reload", "/vowforge loot debug"),
                "[chat] [Vow Forge] Loot: loaded 5 tiers from vowforge-loot.json", "[chat] [Vow Forge] Loot debug logging on");
    }
}
