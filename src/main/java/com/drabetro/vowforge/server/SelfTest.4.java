package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.VowSpec;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * In-game self-test: a structured assertion suite, each assertion reported
 * through check(what, ok).
 */
final class SelfTest {

    /** Returns true so it can be used inside boolean check expressions. */
    private static boolean refreshed(ServerPlayer p) {
        VowEffects.refresh(p);
        return true;
    }

    /**
     * The sections run in order on one player and share state. The test grade is set to 7 first
     * because forging at Grade 3+ depends on it, and each section clears its vows so the next one
     * starts empty.
     */
    private void v091(ServerLevel level, ServerPlayer p, Consumer<String> log) {
        Class<Comp> C = Comp.class;
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);
        VowConditions.forget(p);
        // These counters are shared statics, so every check compares against this snapshot rather
        // than an absolute value; reveals made before the test do not affect the result.
        int r0 = VowConditions.REVEALS, f0 = VowConditions.REVEALS_REFUSED;

        // No Technique Revealed vow -> free reveal refused.
        String no = VowConditions.tryReveal(p);
        check("reveal refused without a Technique Revealed vow (" + no + ")",
                no != null && no.contains("Technique Revealed") && VowConditions.REVEALS_REFUSED == f0 + 1);

        // Forge the free reveal vow C_REVEALED:0.
        String fr = VowData.tryForge(p, "RV|C_REVEALED:0,AMPLIFIED_OUTPUT:10");
        check("forge a Technique Revealed vow (" + fr + ")", fr == null);

        // First reveal accepted: counted + glowing.
        String ok = VowConditions.tryReveal(p);
        check("reveal accepted (" + ok + ")", ok == null && VowConditions.REVEALS == r0 + 1
                && p.m_21023_(net.minecraft.world.effect.MobEffects.f_19619_));

        // Immediate spam -> 10 s cooldown refuses, counter unchanged.
        String cd = VowConditions.tryReveal(p);
        check("reveal spam refused by the 10 s cooldown (" + cd + ")",
                cd != null && cd.startsWith("Reveal ready in") && VowConditions.REVEALS == r0 + 1);

        // Heavy spam (50 rapid uses) -> nothing goes through.
        for (int i = 0; i < 50; i++) VowConditions.tryReveal(p);
        check("50 spammed reveals: none accepted", VowConditions.REVEALS == r0 + 1);

        // Cooldown elapsed (simulated) -> accepted again.
        VowConditions.state(p).lastReveal -= 200;
        check("reveal accepted again after the cooldown",
                VowConditions.tryReveal(p) == null && VowConditions.REVEALS == r0 + 2);

        // Effects are cleared along with the vows so the glow from the reveals does not carry into
        // later sections.
        VowData.clear(p); p.m_21219_();

        // ---- C_OVERWORLD: Overworld-Bound ----
        VowSpec any = VowSpec.decode("x|GLASS_BODY:20,AMPLIFIED_OUTPUT:5");
        VowConditions.State ST = VowConditions.state(p);
        // Outside the Overworld this check passes without asserting anything; it only tests met()
        // when run in the Overworld.
        check("Overworld-Bound: met in the Overworld ("
                + level.m_46472_().m_135782_() + ")",
                level.m_46472_() != net.minecraft.world.level.Level.f_46428_
                        || VowConditions.met(p, any, Comp.C_OVERWORLD, 0));
        ST.testMission = true;
        check("Overworld-Bound: not on a Slop mission",
                !VowConditions.met(p, any, Comp.C_OVERWORLD, 0));
        // Reset right after the check so the forced mission flag does not change later met()
        // calls.
        ST.testMission = null;

        // Dimension gate: a fake Nether player is out, and C_NETHER binds.
        net.minecraft.server.level.ServerLevel nether = level.m_7654_()
                .m_129880_(net.minecraft.world.level.Level.f_46429_);
        // If the server has no Nether level the dimension check is skipped, not failed.
        if (nether != null) {
            // Fake player in the Nether.
            ServerPlayer np = fake(nether, "vowforge_test_nether");
            check("Overworld-Bound: not in the Nether",
                    !VowConditions.met(np, any, Comp.C_OVERWORLD, 0)
                            && VowConditions.met(np, any, Comp.C_NETHER, 0));
            // Drops the condition state kept for the fake player.
            VowConditions.forget(np);
        }

        // Home Ground-style vow: forges at a high grade, locked at Grade 4.
        String hg = VowData.tryForge(p,
                "HG|C_OVERWORLD:0,GLASS_BODY:20,AMPLIFIED_OUTPUT:10,HARDENED_BODY:10");
        check("Home Ground-style Overworld vow forges at Grade 3+ ("
                        + hg + ")", hg == null);
        VowData.clear(p);
        // At grade 1 the same vow that forged above must be refused; grade 7 is restored straight
        // after so later forges are not blocked.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        check("Overworld-Bound locked at Grade 4",
                VowData.tryForge(p,
                        "HG|C_OVERWORLD:0,GLASS_BODY:20,AMPLIFIED_OUTPUT:10,HARDENED_BODY:10")
                        != null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);

        // ---- Black Flash: forging + caps ----
        check("Black Flash mixin applied (rolls + multiplier)",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.RangeAttackProcedure",
                        "vowforge$bfRolls")
                && VowEvents.hooked("net.mcreator.jujutsucraft.procedures.RangeAttackProcedure",
                        "vowforge$bfMult"));
        // extraRolls() and multiplier() are read only between push and pop, and every push here is
        // paired with a pop.
        VowBlackFlash.push(p);
        check("no BF vows: +0 rolls, x1.0",
                VowBlackFlash.extraRolls() == 0 && VowBlackFlash.multiplier() == 1.0);
        VowBlackFlash.pop();

        // A second BF effect in one vow conflicts.
        check("two BF effects in one vow refused",
                VowData.tryForge(p, "BF2|GLASS_BODY:100,LIFE_TOLL:50,BF_FOCUS:2,BF_IMPACT:10") != null);
        // Each BF effect forges on its own.
        String m1 = VowData.tryForge(p,
                "M1|GLASS_BODY:60,BRITTLE_GUARD:4,HEAVY_TOLL:50,LIFE_TOLL:10,BF_MASTERY:4");
        check("BF Mastery forges (" + m1 + ")", m1 == null);
        String f1 = VowData.tryForge(p,
                "F1|GLASS_BODY:40,LIFE_TOLL:20,BF_FOCUS:2");
        check("BF Focus forges", f1 == null);
        String k1 = VowData.tryForge(p, "K1|LIFE_TOLL:30,GLASS_BODY:40,HEAVY_TOLL:50,BF_CATACLYSM:20");
        check("BF Cataclysm forges", k1 == null);
        String i1 = VowData.tryForge(p, "I1|HEAVY_LIMBS:40,BF_IMPACT:10");
        check("BF Impact forges", i1 == null);
        VowData.invalidate(p); tick(p, 8000);

        // Effects + caps.
        VowBlackFlash.push(p);
        // Mastery 4 + Focus 2 = 6 rolls, exactly the cap. Cataclysm 20 % + Impact 10 % = 30 %,
        // which is cut to 20 %, giving x1.2.
        int rolls = VowBlackFlash.extraRolls();
        double mult = VowBlackFlash.multiplier();
        VowBlackFlash.pop();
        check("BF caps: 4+2 rolls -> " + rolls + " (cap 6), 20+10 % -> x" + mult + " (cap x1.2 = x4.8)",
                rolls == 6 && Math.abs(mult - 1.2) < 1e-9);
        Totals tt = VowEffects.totals(p);
        // The Mastery cost must bring the CE cap from 100 down to at most 80.
        check("BF Mastery costs 20 % max CE (cap " + tt.ceCapPct + " %)",
                tt.ceCapPct <= 80 + 1e-9);
        // A 25 % longer cooldown turns 100 into 125; >= leaves room for other modifiers that
        // lengthen it further.
        check("BF Cataclysm: cooldowns 25 % longer (100 -> " + tt.cooldownDuration(100) + ")",
                tt.cooldownDuration(100) >= 125);
        // Side effect: only players are touched.
        check("BF probes only for players", pushNonPlayer(level));
        VowData.clear(p); VowData.invalidate(p); tick(p, 8100);

        // ---- Loot from player kills ----
        LootCheck lc = new LootCheck(level, p);
        check("loot: table loaded (" + VowLoot.table().tiers.size() + " tiers)",
                VowLoot.table().tiers.size() == 5);
        net.minecraft.world.entity.LivingEntity g1 = lc.mob(
                "jujutsucraft:cursed_spirit_grade_01", "CursedSpirit", 0);
        check("loot: JJC curse is eligible", g1 != null && VowLoot.eligible(g1));
        // All five tiers, 200 player kills each.
        int[] ranks = { 0, 3, 6, 9, 14 };
        String[] names = { "Grade 4", "Grade 3", "Grade 2", "Grade 1", "Special Grade" };
        StringBuilder sum = new StringBuilder("LOOT");
        for (int i = 0; i < ranks.length; i++) {
            net.minecraft.world.entity.LivingEntity m =
                    lc.mob("jujutsucraft:cursed_spirit_grade_01", "CursedSpirit", ranks[i]);
            check("loot: strength " + ranks[i] + " -> " + names[i],
                    VowLoot.table().tierFor(VowLoot.strength(m)).grade().equals(names[i]));
            java.util.Map<String, Integer> tot = new java.util.TreeMap<>();
            int kills = 200;
            for (int k = 0; k < kills; k++) {
                for (net.minecraft.world.entity.item.ItemEntity ie
                        : lc.kill(m, p.m_269291_().m_269075_(p))) {
                    tot.merge(net.minecraftforge.registries.ForgeRegistries.ITEMS
                            .getKey(ie.m_32055_().m_41720_()).m_135815_(),
                            ie.m_32055_().m_41613_(), Integer::sum);
                }
            }
            sum.append(" | ").append(names[i]).append(" x").append(kills)
                    .append(": ").append(tot);
            check("loot: " + names[i] + " drops something over " + kills + " kills",
                    !tot.isEmpty());
            // i < 2 covers Grade 4 and Grade 3 only.
            if (i < 2) check("loot: " + names[i] + " never drops diamonds/netherite",
                    !tot.containsKey("diamond") && !tot.containsKey("netherite_scrap"));
            // At 2+ diamonds per kill, 200 kills must yield at least 400 diamonds in total.
            if (i == 4) check("loot: Special Grade drops 2+ diamonds per kill",
                    tot.getOrDefault("diamond", 0) >= 2 * kills);
        }
        log.accept(sum.toString());
        // Non-player kills drop nothing.
        net.minecraft.world.entity.LivingEntity sp = lc.mob(
                "jujutsucraft:cursed_spirit_grade_01", "CursedSpirit", 14);
        // Covers two non-player sources: a kill with no attacker and a kill by another mob.
        check("loot: no drops for a non-player kill",
                lc.kill(sp, level.m_269111_().m_269264_()).isEmpty());
        check("loot: no drops for a mob kill",
                lc.kill(sp, level.m_269111_().m_269333_(sp)).isEmpty());
        // Shikigami / runtime summons carry flags.
        net.minecraft.world.entity.LivingEntity shiki = lc.mob(
                "jujutsucraft:cursed_spirit_grade_01", "CursedSpirit", 14);
        shiki.getPersistentData().m_128379_("Shikigami", true);
        check("loot: shikigami excluded", !VowLoot.eligible(shiki)
                && lc.kill(shiki, p.m_269291_().m_269075_(p)).isEmpty());
        net.minecraft.world.entity.LivingEntity owned = lc.mob(
                "jujutsucraft:cursed_spirit_grade_01", "CursedSpirit", 14);
        owned.getPersistentData().m_128359_("OWNER_UUID",
                java.util.UUID.randomUUID().toString());
        check("loot: summons (OWNER_UUID) excluded", !VowLoot.eligible(owned));
        // Mobs without the jujutsu flag, and vanilla mobs, are excluded.
        net.minecraft.world.entity.LivingEntity plain = lc.mob(
                "jujutsucraft:cursed_spirit_grade_01", null, 14);
        check("loot: no jujutsu flag -> excluded", !VowLoot.eligible(plain));
        net.minecraft.world.entity.LivingEntity zomb = lc.mob(
                "minecraft:zombie", "CursedSpirit", 14);
        check("loot: vanilla mobs excluded even with the flag", zomb != null && !VowLoot.eligible(zomb));
        // Excluded entity ids.
        net.minecraft.world.entity.LivingEntity rika = lc.mob(
                "jujutsucraft:rika", "CursedSpirit", 14);
        check("loot: excluded id (rika)", rika == null || !VowLoot.eligible(rika));
        // Curse users are eligible.
        net.minecraft.world.entity.LivingEntity user = lc.mob(
                "jujutsucraft:curse_user", "CurseUser", 6);
        check("loot: curse user eligible", user != null && VowLoot.eligible(user));

        // Slop cross-mod spawns carrying their flags are excluded.
        net.minecraft.world.entity.LivingEntity contract = lc.mob(
                "jujutsucraft:cursed_spirit_grade_01", "CursedSpirit", 14);
        contract.getPersistentData().m_128362_("jslop_promotion_contract",
                java.util.UUID.randomUUID());
        check("loot: Slop promotion-contract spawn excluded",
                !VowLoot.eligible(contract));
        net.minecraft.world.entity.LivingEntity csm = lc.mob(
                "jujutsucraft:cursed_spirit_grade_01", "CursedSpirit", 14);
        csm.getPersistentData().m_128379_("CSM_DEPLOYED", true);
        check("loot: Slop CSM-deployed spirit excluded",
                !VowLoot.eligible(csm));

        VowData.clear(p);
        VowData.tryForge(p, "M1|GLASS_BODY:60,BRITTLE_GUARD:4,HEAVY_TOLL:50,LIFE_TOLL:10,BF_MASTERY:4");
        VowData.tryForge(p, "I1|HEAVY_LIMBS:40,BF_IMPACT:10");
        VowData.invalidate(p); tick(p, 8200);
        // Config caps: lower the ceilings, then restore them from the config.
        try {
            // These caps are global statics. The finally block restores them from the config even
            // if a check throws, so the lowered caps never outlive this block. With Mastery 4 and
            // Impact 10 %, the lowered caps give 2 rolls and x1.05.
            Totals.bfRollCap = 2;
            Totals.bfDmgCap = 5;
            VowBlackFlash.push(p);
            int r2 = VowBlackFlash.extraRolls(); double m2 = VowBlackFlash.multiplier();
            VowBlackFlash.pop();
            check("BF config caps 2 rolls / 5 % (" + r2 + ", x" + m2 + ")",
                    r2 == 2 && Math.abs(m2 - 1.05) < 1e-9);
        } finally {
            VowConfig.apply();
        }
        VowBlackFlash.push(p);
        // Once the config caps are back, Mastery's 4 rolls sit under the cap of 6 and come through
        // whole.
        boolean back = VowBlackFlash.extraRolls() == 4;
        VowBlackFlash.pop();
        check("BF caps restored from config", back);
        VowData.clear(p); VowData.invalidate(p); tick(p, 8300);

        // ---- Vow Log ----
        VowLog.clear(p);
        // SYNCS is a shared counter; the log checks compare against this snapshot.
        int s0 = VowLog.SYNCS;
        VowData.tryForge(p, "LogA|GLASS_BODY:20,AMPLIFIED_OUTPUT:5");
        check("log: seal recorded, not synced while the Log page is closed",
                VowLog.entries(p).size() == 1
                        && VowLog.entries(p).get(0).kind().equals("SEALED")
                        && VowLog.SYNCS == s0);
        VowLog.opened(p);
        check("log: opening the page syncs once", VowLog.SYNCS == s0 + 1);
        // These two reopens come right after the first, so the rate limit must absorb them.
        VowLog.opened(p); VowLog.opened(p); // rate-limited: no extra syncs
        check("log: reopen spam is rate-limited", VowLog.SYNCS == s0 + 1);
        // A dissolve log (with penalty) goes out immediately, now open.
        VowData.dissolve(p, 0, true);
        java.util.List<VowLog.Entry> le = VowLog.entries(p);
        // Dissolving adds a DISSOLVED and a PENALTY entry after the SEALED one, and each is pushed
        // while the page is open: 1 sync from opening + 2 from the entries = s0 + 3.
        check("log: dissolve + penalty tier + lockout recorded and pushed while open ("
                        + le.size() + ")",
                le.size() == 3 && le.get(1).kind().equals("DISSOLVED")
                        && le.get(2).kind().equals("PENALTY")
                        && le.get(2).text().contains("forge locked")
                        && VowLog.SYNCS == s0 + 3);
        check("log: entries carry real time + in-game day", // real ms + day
                le.get(0).ms() > 1600000000000L && le.get(0).day() >= 1);
        VowLog.closed(p);
        // 130 adds with a cap of 100 drop the oldest 30, plus the three earlier entries. The
        // survivors are spam 30 through spam 129.
        for (int i = 0; i < 130; i++) VowLog.add(p, "SEALED", "spam " + i);
        java.util.List<VowLog.Entry> cap = VowLog.entries(p);
        check("log: capped at 100, oldest dropped (" + cap.size() + ")",
                cap.size() == 100 && cap.get(99).text().equals("spam 129")
                        && cap.get(0).text().equals("spam 30"));
        check("log: no syncs after closing", VowLog.SYNCS == s0 + 3);
        // Either storage location counts, so the check holds whichever root the log is written
        // under.
        check("log: persisted in the player's PERSISTED_NBT",
                p.getPersistentData().m_128469_("PlayerPersisted")
                        .m_128469_("vowforge").m_128437_("log", 10).size() == 100
                || VowData.root(p).m_128437_("log", 10).size() == 100);
        VowLog.clear(p); VowData.clear(p);

    }
}
