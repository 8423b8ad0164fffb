package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.StackCaps;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.VowSpec;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Runs rule checks on a fake player in a live level. Every gamerule and config limit it changes is
 * set back before it returns.
 */
final class SelfTest {

    // ── 1.1.0 rules ──────────────────────────────────────────────────────

    private void v110(ServerLevel level, Consumer<String> log) {
        ServerPlayer p = fake(level, "vowforge_test_110");
        // Leftover vows from an earlier run would trip the duplicate and cap checks.
        VowData.clear(p);
        // This forces grade 7, so the game and every Grading.maxFor(..., 7) call in this method
        // use the same maxima.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        p.m_21153_(p.m_21233_());
        rules110(level, true, 100, true, true, false, 0, false, false);
        check("110 gamerules registered with defaults",
                VowGameRules.STACK_CAPS != null && VowGameRules.HARSHNESS != null);

        // ── Stat-stack caps ──
        // Three maxed copies of a buff and of a drawback, capped at 2x max.
        int max = Grading.maxFor(Comp.AMPLIFIED_OUTPUT, 7);
        Map<Comp, Integer> raw = new EnumMap<>(Comp.class);
        raw.put(Comp.AMPLIFIED_OUTPUT, 3 * max);
        raw.put(Comp.GLASS_BODY, 3 * Grading.maxFor(Comp.GLASS_BODY, 7));
        StackCaps.apply(raw, 7, 100);
        // The cap is rounded down to a multiple of 5. For example, if 2 * max were 87, the capped
        // total would be 85.
        check("110 stack cap: 3 maxed buffs total 2x max ("
                + raw.get(Comp.AMPLIFIED_OUTPUT) + " vs " + (2 * max) + ")",
                raw.get(Comp.AMPLIFIED_OUTPUT) == (2 * max / 5) * 5);
        check("110 stack cap: drawbacks also stop at 2x",
                raw.get(Comp.GLASS_BODY) == (2 * Grading.maxFor(Comp.GLASS_BODY, 7) / 5) * 5);
        check("110 stack cap scale 50% = 1x",
                StackCaps.capOf(Comp.AMPLIFIED_OUTPUT, 7, 50) == (max / 5) * 5);
        check("110 stack cap off returns -1",
                StackCaps.capOf(Comp.AMPLIFIED_OUTPUT, 7, 0) == -1);
        check("110 conditions are never stack-capped",
                StackCaps.capOf(Comp.NIGHTBOUND, 7, 100) == -1);

        // Caps off (scale 0) must reproduce the 1.0.0 totals.
        VowSpec spec = VowSpec.decode("Glass|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40");
        List<VowSpec> three = List.of(spec, spec, spec);
        check("110 caps off reproduces 1.0.0 totals",
                Totals.levels(three, VowConditions.ctx(p), 7, null, 0)
                        .equals(Totals.levels(three, VowConditions.ctx(p), 7, null, 0, 0, null)));

        // ── Duplicate restrictions ──
        check("110 pct vow #1", VowData.tryForge(p,
                "Glass|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40") == null);
        check("110 identical vow refused", VowData.tryForge(p,
                "Glass again|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40") != null);
        // Pct-only drawbacks may repeat.
        check("110 pct drawbacks may repeat", VowData.tryForge(p,
                "Glass 2|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:30") == null);

        // A drawback past the 2x cap earns no points.
        int gm = Grading.maxFor(Comp.GLASS_BODY, 7);
        VowSpec gb = VowSpec.decode("G|GLASS_BODY:" + gm + ",AMPLIFIED_OUTPUT:20");
        // The list holds the vows already taken and the third argument is the candidate. Two maxed
        // copies already fill the 2x cap, so every point of the third copy is dead. With one copy
        // held (line 91) the candidate only reaches the cap and loses nothing.
        int dead = StackCaps.deadDrawbackPoints(List.of(gb, gb), gb, 7, 100);
        check("110 drawbacks over the 2x cap give no points (" + dead + ")",
                dead == Comp.GLASS_BODY.points(gm));
        check("110 drawbacks under the cap still count",
                StackCaps.deadDrawbackPoints(List.of(gb), gb, 7, 100) == 0);

        // Duplicate checks compare against held vows, so each section starts empty.
        VowData.clear(p);
        check("110 premade #1", VowData.activate(p, "p:glass_cannon") == null);
        check("110 same premade twice refused", VowData.activate(p, "p:glass_cannon") != null);
        VowData.clear(p);
        check("110 restriction vow #1", VowData.tryForge(p, "Seal|SEALED_DOMAIN:0,FLEET:1") == null);
        // The refusal message must name the earlier vow "Seal".
        String dupR = VowData.tryForge(p, "Seal B|SEALED_DOMAIN:0,FLEET:2");
        check("110 same restriction refused, names the vow (" + dupR + ")",
                dupR != null && dupR.contains("Seal"));
        rules110(level, true, 100, true, false, false, 0, false, false);
        check("110 restriction repeat allowed when rule off",
                VowData.tryForge(p, "Seal B|SEALED_DOMAIN:0,FLEET:2") == null);

        // ── 1.0.0 migration: one of two duplicates is PAUSED ──
        rules110(level, true, 100, true, true, true, 0, false, false);
        // Reconcile has to pause one of the two Seal vows, keeping Fleet 2 active.
        VowData.reconcile(p, true);
        check("110 migration pauses one vow",
                VowData.pausedSrcs(p).size() == 1 && VowData.effectiveActives(p).size() == 1);
        // The source is read before dissolving, while it is still in the paused list.
        String ps = VowData.pausedSrcs(p).get(0);
        check("110 paused vow keeps the stronger one (Fleet 2 kept)",
                VowData.effectiveActives(p).get(0).spec().mag(Comp.FLEET) == 2);
        // Dissolving a paused vow sets no lock.
        check("110 dissolving a paused vow is free",
                VowData.dissolveSrc(p, ps, true)
                        && VowData.lockTicksLeft(p) == 0
                        && VowData.pausedSrcs(p).isEmpty());
        check("110 dissolve with timer on locks",
                VowData.dissolve(p, 0, true) && VowData.lockTicksLeft(p) > 0);
        rules110(level, true, 100, true, true, false, 0, false, false);
        // Turning the break timer off clears the lock set at line 118, so Seal can be forged again
        // at once.
        check("110 break timer off: no lock", VowData.lockTicksLeft(p) == 0
                && VowData.tryForge(p, "Seal|SEALED_DOMAIN:0,FLEET:1") == null);
        VowData.clear(p);

        // ── Harshness ──
        // Base 0 keeps the 1.0.0 tier; level n climbs n steps up the ladder.
        check("110 harshness 0 = 1.0.0 tier",
                VowData.harshTier(0, 0) == Penalty.forPotency(0));
        check("110 harshness 3 raises tier 3 steps",
                VowData.harshTier(0, 3).n() == Penalty.forPotency(0).n() + 3);
        // 999 potency plus 3 steps still stops at tier 5.
        check("110 harshness caps at the worst tier",
                VowData.harshTier(999, 3).n() == 5);
        rules110(level, true, 100, true, true, false, 3, false, false);
        p.m_21219_();
        VowData.punish(p, 999, "selftest");
        check("110 harshness 3: worst curses stack",
                p.m_21023_(VowEffects.HOLLOWED.get())
                        && p.m_21023_(VowEffects.SEALED_TECHNIQUE.get()));
        p.m_21219_();

        // ── Unique-restrictions rules ──
        p.m_21153_(p.m_21233_());
        rules110(level, true, 100, true, true, false, 0, true, false); // restrictionsPermanent on
        check("110 oath vow", VowData.tryForge(p, "Fists|UNARMED_OATH:0,PHYSICAL_PRIME:1") == null);
        // With restrictions permanent, the breach bans the spec by content. The source key "x:0"
        // and the new name "Renamed" do not matter.
        VowData.breach(p, "selftest"); // its only vow
        check("110 broken vow can't be re-forged",
                VowData.vows(p).isEmpty()
                        && VowData.forbidden(p, "x:0", VowSpec.decode("Fists|UNARMED_OATH:0,PHYSICAL_PRIME:1"))
                        && VowData.tryForge(p, "Renamed|UNARMED_OATH:0,PHYSICAL_PRIME:1") != null);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        rules110(level, true, 100, true, true, false, 0, false, true); // restrictionBreaksOnDeath on
        check("110 death vow", VowData.tryForge(p, "Seal|SEALED_DOMAIN:0,FLEET:1") == null);
        // The break is checked across death and respawn, so both calls are needed.
        VowRules.died(p);
        VowRules.respawned(p);
        check("110 dying breaks every vow", VowData.vows(p).isEmpty());
        rules110(level, true, 100, true, true, false, 0, false, false);

        // ── Premades: Resist Stun ──
        VowRules.died(p);
        VowRules.respawned(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        Premades.Premade pm = Premades.get("resist_stun");
        check("110 Resist Stun premade valid (" + (pm == null ? "missing" : pm.validate()) + ")",
                pm != null && pm.validate() == null);
        check("110 Resist Stun activates", VowData.activate(p, "p:resist_stun") == null);
        VowEffects.refresh(p);
        MobEffect stun = VowEvents.jjc("stun");
        check("110 JJC stun effect exists", stun != null);
        if (stun != null) {
            p.m_7292_(new MobEffectInstance(stun, 40, 0));
            MobEffectInstance si = p.m_21124_(stun);
            // Resist Stun halves 40 ticks to 20.
            check("110 stun 40t shortened 50% ("
                            + (si == null ? -1 : si.m_19557_()) + ")",
                    si != null && si.m_19557_() == 20);
            // A short stun is shrugged off once; the next one lands.
            p.m_21195_(stun);
            // Removing this tag resets the shrug cooldown, so the next short stun is the one
            // shrugged off.
            p.getPersistentData().m_128473_("vowforgeStunShrug");
            p.m_7292_(new MobEffectInstance(stun, 10, 0));
            check("110 short stun shrugged off", !p.m_21023_(stun));
            p.m_7292_(new MobEffectInstance(stun, 10, 0));
            // The second stun lands but Resist Stun still halves it, so 10 ticks become 5.
            check("110 shrug has a cooldown (second stun lands)",
                    p.m_21023_(stun) && p.m_21124_(stun).m_19557_() >= 5);
            p.m_21195_(stun);
        }

        // Stun Ward never exceeds 60%.
        check("110 Stun Ward never above 60%", Comp.STUN_WARD.max <= 60);
        VowData.clear(p);
        p.m_21219_();
        VowEffects.refresh(p);

        // ── Grade 2: Vanguard + stackable floored maxHealth ──
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        AttributeInstance mhA = p.m_21051_(Attributes.f_22276_);
        double base = mhA.m_22135_();
        String g2 = VowData.activate(p, "p:g2_vanguard");
        VowEffects.refresh(p);
        check("110 Grade 2 Vanguard activates (" + g2 + ")", g2 == null);
        // Sacrifice 40% leaves 60% of the max HP.
        check("110 Grade 2 Sacrifice 40% lowers max HP ("
                        + mhA.m_22135_() + " of " + base + ")",
                Math.abs(mhA.m_22135_() - base * 0.60) < 1e-6);
        check("110 health clamped to new max",
                p.m_21223_() <= p.m_21233_() + 1e-6);
        // Life Toll stacks with Sacrifice down to the -60% floor.
        String lt = VowData.tryForge(p, "Toll|LIFE_TOLL:50,AMPLIFIED_OUTPUT:20");
        VowEffects.refresh(p);
        check("110 Life Toll + Sacrifice stack (" + lt + ")", lt == null);
        // Sacrifice 40 plus Life Toll 50 is -90, which stops at -60 and leaves 40% of the base.
        check("110 max HP floor -60% (" + mhA.m_22135_() + ")",
                Math.abs(mhA.m_22135_() - base * 0.40) < 1e-6);
        VowData.clear(p);
        VowEffects.refresh(p);
        check("110 max HP restored after clear (" + mhA.m_22135_() + ")",
                Math.abs(mhA.m_22135_() - base) < 1e-6);

        // ── Effect limits ──
        GameRules g = p.m_9236_().m_46469_();
        MinecraftServer srv = p.f_8924_;
        // Level entry for a magnitude; percentage-encoded comps store magnitude / 5.
        BiFunction<Comp, Integer, Map.Entry<String, Integer>> L =
                (c, m) -> Map.entry(c.effectId,
                        c.encoding == 0 ? m / 5 : m);
        // Percentage-encoded comps store magnitude / 5, so Hardened Body 150 becomes level 30.
        Map<String, Integer> big = new HashMap<>();
        // Every magnitude here is above its limit, so the active limits alone decide the totals.
        for (var e : List.of(L.apply(Comp.HARDENED_BODY, 150),
                L.apply(Comp.EFFICIENT_FLOW, 150),
                L.apply(Comp.SWIFT_RECOVERY, 150),
                L.apply(Comp.AMPLIFIED_OUTPUT, 400),
                L.apply(Comp.LIFE_TOLL, 150))) big.put(e.getKey(), e.getValue());
        // 1500 is above even the 1000 safety bound for the cooldown penalty.
        Map<String, Integer> slow = new HashMap<>(Map.ofEntries(
                L.apply(Comp.SLOW_RECOVERY, 1500)));
        // Default limits.
        VowGameRules.applyLimits(p);
        Totals d = Totals.fromLevels(big);
        check("110 lim default: DR 60 / refund 60 / cd cut 50 / dealt 150 / HP floor 60 ("
                        + d.damageTakenPct + "," + d.ceSpendPct + "," + d.cooldownCutPct
                        + "," + d.damageDealtPct + "," + d.healthPct + ")",
                d.damageTakenPct == -60 && d.ceSpendPct == -60 && d.cooldownCutPct == 50
                        && d.damageDealtPct == 150 && d.healthPct == -60);
        check("110 lim default: cooldown penalty floor 150",
                Totals.fromLevels(slow).cooldownPenaltyPct() == 150);
        // Client rule signature before the limits change.
        int sig0 = VowGameRules.clientSig(p);

        try {
            // New ceilings with limits on.
            VowConfig.LIM_DR.set(70);
            // Each value set here is put back in the finally block. settleLimits gets the same
            // numbers.
            VowConfig.LIM_REFUND.set(40);
            VowConfig.LIM_CD_CUT.set(30);
            VowConfig.LIM_DEALT.set(200);
            VowConfig.LIM_HP_LOSS.set(40);
            VowConfig.LIM_CD_PEN.set(100);
            settleLimits(true, 70, 40, 30, 200, 40, 100);
            VowGameRules.applyLimits(p);
            Totals o3 = Totals.fromLevels(big);
            // A 70% reduction leaves a taken multiplier of 0.30.
            check("110 toml damageReductionMax=70 ("
                            + o3.damageTakenPct + ", x" + o3.takenMultiplier() + ")",
                    o3.damageTakenPct == -70 && Math.abs(o3.takenMultiplier() - 0.30f) < 1e-4);
            check("110 toml ceRefundMax=40", o3.ceSpendPct == -40);
            check("110 toml cooldownCutMax=30 ("
                            + o3.cooldownCutPct + ", limits " + Totals.limitsList() + ")",
                    o3.cooldownCutPct == 30);
            // A dealt bonus of 200 gives a multiplier of 3.0.
            check("110 toml damageDealtMax=200 ("
                            + o3.damageDealtPct + ", limits " + Totals.limitsList() + ")",
                    o3.damageDealtPct == 200 && Math.abs(o3.dealtMultiplier(false) - 3.0f) < 1e-4);
            check("110 toml maxHpLossFloor=40", o3.healthPct == -40);
            check("110 toml cooldownPenaltyMax=100",
                    Totals.fromLevels(slow).cooldownPenaltyPct() == 100);
            check("110 toml floors drive dead-point floor ("
                            + StackCaps.floorOf(Comp.LIFE_TOLL) + ")",
                    StackCaps.floorOf(Comp.LIFE_TOLL) == 40);
            check("110 limit change changes the client rule signature (re-sync)",
                    VowGameRules.clientSig(p) != sig0);

            // globalLimits off: only the safety bounds remain.
            VowConfig.LIM_ON.set(false);
            settleLimits(false, 70, 40, 30, 200, 40, 100);
            VowGameRules.applyLimits(p);
            Totals f = Totals.fromLevels(big);
            // The 95 safety bound leaves 0.05 of the damage.
            check("110 toml globalLimits=false lifts: DR safety 95 ("
                            + f.damageTakenPct + ")",
                    f.damageTakenPct == -95 && Math.abs(f.takenMultiplier() - 0.05f) < 1e-4);
            check("110 lifted: refund up to 75 (" + f.ceSpendPct + "), dealt 400 ("
                            + f.damageDealtPct + "), HP loss 95 (" + f.healthPct + ")",
                    f.ceSpendPct == -75 && f.damageDealtPct == 400 && f.healthPct == -95);
            // A 90% cut turns 100 ticks into 10. A 1-tick cooldown still stays at least 1.
            check("110 lifted: cooldown cut safety 90 (" + f.cooldownCutPct + "), cooldown never 0 ("
                            + f.cooldownDuration(100) + ")",
                    f.cooldownCutPct == 90 && f.cooldownDuration(100) == 10
                            && f.cooldownDuration(1) >= 1);
            // A +1000% penalty turns 400 ticks into 4400.
            check("110 lifted: cooldown penalty 1000 safety",
                    Totals.fromLevels(slow).cooldownPenaltyPct() == 1000
                            && Totals.fromLevels(slow).cooldownDuration(400) == 4400);

            // The CE refund stays capped at 75% even when a higher limit is asked for.
            Totals.setLimits(true, 70, 100, 30, 200, 40, 100);
            // The requested refund limit of 100 is stored as 75. Index 2 of limitsList is the
            // refund entry, and index 0 is the on flag (see line 383).
            check("CE refund hard ceiling 75% even when a limit above it is requested ("
                            + Totals.limitsList() + ")",
                    Totals.limitsList().get(2) == 75
                            && Totals.fromLevels(big).ceSpendPct == -75);

            // Gamerule kill switch: false lifts the limits.
            VowConfig.LIM_ON.set(true);
            settleLimits(true, 70, 40, 30, 200, 40, 100);
            // The gamerule lifts the limits even though the config flag was just set back to true.
            g.m_46170_(VowGameRules.GLOBAL_LIMITS).m_46246_(false, srv);
            VowGameRules.applyLimits(p);
            check("110 gamerule vowforgeGlobalLimits=false lifts limits",
                    !Totals.limitsOn && Totals.fromLevels(big).damageTakenPct == -95);

            // Extreme damage reduction: unique restrictions off so all three vows can forge.
            boolean ur = g.m_46207_(VowGameRules.UNIQUE_RESTRICTIONS);
            g.m_46170_(VowGameRules.UNIQUE_RESTRICTIONS).m_46246_(false, srv);
            VowData.clear(p);
            p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
            // Only h1 and h2 must succeed. h3 is just reported.
            String h1 = VowData.tryForge(p, "HBa|LIFE_TOLL:50,HEAVY_TOLL:200,HARDENED_BODY:50");
            String h2 = VowData.tryForge(p, "HBb|LIFE_TOLL:50,HEAVY_TOLL:175,HARDENED_BODY:50");
            String h3 = VowData.tryForge(p, "HBc|LIFE_TOLL:40,HEAVY_TOLL:200,HARDENED_BODY:50");
            VowEffects.refresh(p);
            // The totals held for p are dropped, so the read below reflects the three new vows.
            VowEffects.forgetTotals(p);
            float tm = VowEffects.totals(p).takenMultiplier(false);
            // Posting the event only runs the listeners. The check reads the rewritten amount,
            // which should be 100 times the taken multiplier, about 5 at the 95 safety bound.
            LivingHurtEvent hx = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 100.0f);
            MinecraftForge.EVENT_BUS.post(hx);
            check("110 DR extreme: hurt event finite, > 0, = 100 x " + tm + " ("
                            + h1 + "/" + h2 + "/" + h3 + " -> " + hx.getAmount() + ")",
                    h1 == null && h2 == null && tm < 0.06f
                            && Float.isFinite(hx.getAmount()) && hx.getAmount() > 0.0f
                            && tm >= 0.0499f && Math.abs(hx.getAmount() - 100.0f * tm) < 0.001);

            // A real hit still lands; the listeners trace the damage pipeline for the message.
            p.m_21153_(p.m_21233_());
            unshield(p);
            float hp0 = p.m_21223_();
            StringBuilder trace = new StringBuilder();
            Consumer<LivingDamageEvent> dl = ev -> {
                if (ev.getEntity() == p) trace.append(" dmg=").append(ev.getAmount());
            };
            Consumer<LivingDeathEvent> de = ev -> {
                if (ev.getEntity() == p) trace.append(" death:").append(ev.getSource().m_19385_());
            };
            Consumer<LivingHurtEvent> hh = ev -> {
                if (ev.getEntity() == p) trace.append(" hurtIn=").append(ev.getAmount());
            };
            Consumer<LivingHurtEvent> hl = ev -> {
                if (ev.getEntity() == p) trace.append(" hurtOut=").append(ev.getAmount());
            };
            Consumer<LivingAttackEvent> at = ev -> {
                if (ev.getEntity() == p)
                    trace.append(" attack=").append(ev.getAmount()).append(ev.isCanceled() ? "(cancel)" : "");
            };
            // The second argument lets these listeners see cancelled events too, so a cancelled
            // hit still shows in the trace. HIGHEST records the amount before normal-priority
            // listeners change it, and LOWEST records it after.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, LivingHurtEvent.class, hh);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingHurtEvent.class, hl);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingAttackEvent.class, at);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDamageEvent.class, dl);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDeathEvent.class, de);
            boolean hurt = p.m_6469_(p.m_269291_().m_269264_(), 4.0f);
            // The listeners capture p and trace, so they are removed right after the one hit and
            // never see later damage.
            MinecraftForge.EVENT_BUS.unregister(dl);
            MinecraftForge.EVENT_BUS.unregister(de);
            MinecraftForge.EVENT_BUS.unregister(hh);
            MinecraftForge.EVENT_BUS.unregister(hl);
            MinecraftForge.EVENT_BUS.unregister(at);
            check("110 DR extreme: player still takes damage (" + trace + "; armor " + p.m_21230_()
                            + ", tm " + VowEffects.totals(p).takenMultiplier(false) + "; " + hp0 + " -> "
                            + hurt + ", " + p.m_20147_() + ", " + p.m_21223_() + "/" + p.m_21233_() + ")",
                    hurt && p.m_21223_() < p.m_21233_() && p.m_6084_());
            VowData.clear(p);
            VowEffects.refresh(p);
            p.m_21153_(p.m_21233_());
            g.m_46170_(VowGameRules.UNIQUE_RESTRICTIONS).m_46246_(ur, srv);
        } finally {
            // Never leave the live server with changed limits, whatever broke.
            VowConfig.LIM_ON.set(true);
            // These defaults must match the list checked at line 383.
            VowConfig.LIM_DR.set(60);
            VowConfig.LIM_REFUND.set(60);
            VowConfig.LIM_CD_CUT.set(50);
            VowConfig.LIM_DEALT.set(150);
            VowConfig.LIM_HP_LOSS.set(60);
            VowConfig.LIM_CD_PEN.set(150);
            settleLimits(true, 60, 60, 50, 150, 60, 150);
            g.m_46170_(VowGameRules.GLOBAL_LIMITS).m_46246_(true, srv);
            VowGameRules.applyLimits(p);
        }
        check("110 limits restored to defaults", Totals.limitsList()
                .equals(List.of(1, 60, 60, 50, 150, 60, 150)));

        // Dealt damage clamps across stacked vows.
        VowSpec so = VowSpec.decode("SO|SPECIAL_OUTPUT:150,SPECIAL_CURSE:150");
        VowSpec ao = VowSpec.decode("AO|AMPLIFIED_OUTPUT:100,GLASS_BODY:100");
        Totals.CondCheck ctx = Totals.assume(false);
        // Two Special Output vows at 150 each add to 300, which clamps to 150 and gives a 2.5x
        // multiplier.
        Totals t2 = Totals.fromLevels(Totals.levels(List.of(so, so), ctx, 7));
        check("110 two Special Output vows: damageDealtPct clamped to 150 ("
                + t2.damageDealtPct + ")", t2.damageDealtPct == 150);
        check("110 two Special Output vows: multiplier 2.5x ("
                + t2.dealtMultiplier(false) + ")",
                Math.abs(t2.dealtMultiplier(false) - 2.5f) < 1e-4);
        // Special Output + 2x Amplified Output clamps to 150.
        Totals t3 = Totals.fromLevels(Totals.levels(List.of(so, ao, ao), ctx, 7));
        check("110 SO + 2x AO clamped to 150 (" + t3.damageDealtPct + ")",
                t3.damageDealtPct == 150 && t3.maxDealt() == 150);
        // With an enhanced vow the surplus may exceed 150; the same levels without one clamp.
        Map<String, Integer> lvE = Totals.levels(List.of(so), ctx, 7, so, 20);
        // The second argument marks an enhanced vow as present. That is what lets the surplus pass
        // 150.
        Totals te = Totals.fromLevels(lvE, true);
        check("110 enhanced Special Output surplus still exceeds 150 ("
                + te.damageDealtPct + ", max " + te.maxDealt() + ")",
                te.damageDealtPct > 150 && te.dealtMultiplier(false) > 2.5f);
        Totals tn = Totals.fromLevels(lvE, false);
        check("110 same levels without an enhanced vow clamp to 150",
                tn.damageDealtPct == 150);
        // The stack tooltip counts active pacts: take the first pact with a magnitude part.
        String pid = Pacts.ALL.keySet().iterator().next();
        Pacts.Pact pd = Pacts.ALL.get(pid);
        Comp pc = null;
        for (Comp c : Comp.values())
            if (c.hasMagnitude() && pd.spec(true).mag(c) > 0) { pc = c; break; }
        if (pc != null) {
            // With no vows and no pacts, the stacked value is just the candidate's 10.
            int base0 = StackCaps.stackedWith(List.of(), List.of(), pc, 10);
            int withP = StackCaps.stackedWith(List.of(),
                    List.of(Map.entry(pid, true)), pc, 10);
            check("110 stack tooltip counts active pacts (" + base0 + " -> " + withP + ")",
                    base0 == 10 && withP == 10 + pd.spec(true).mag(pc));
        } else check("110 pact with a magnitude found", false);
        // Vitality still raises max HP.
        check("110 Vitality still applies",
                VowData.tryForge(p, "Vit|GLASS_BODY:100,VITALITY:50") == null & refreshed(p)
                        && Math.abs(mhA.m_22135_() - base * 1.50) < 1e-6);
        VowData.clear(p);
        VowEffects.refresh(p);
        // Totals-level max HP floor.
        HashMap<String, Integer> lv = new HashMap<>();
        lv.put(Comp.LIFE_TOLL.effectId, Comp.LIFE_TOLL.level(50));
        // Life Toll 50 plus Sacrifice 40 is -90, which is held at the -60 floor.
        lv.put(Comp.GRADE2_SACRIFICE.effectId, Comp.GRADE2_SACRIFICE.level(40));
        check("110 Totals max HP floor", Totals.fromLevels(lv).healthPct == -60);
        // — cooldown penalty floor —
        // +100% stays as is.
        HashMap<String, Integer> cd = new HashMap<>();
        cd.put(Comp.SLOW_RECOVERY.effectId, Comp.SLOW_RECOVERY.level(100));
        Totals tc = Totals.fromLevels(cd);
        // A +100% penalty doubles 100 ticks to 200.
        check("110 cooldown +100% unchanged (" + tc.cooldownDuration(100) + ")",
                tc.cooldownDuration(100) == 200);
        // More raisers cap at +150%.
        cd.put(Comp.FIELD_FATIGUE.effectId, Comp.FIELD_FATIGUE.level(80));
        cd.put(Comp.BF_CATACLYSM.effectId, Comp.BF_CATACLYSM.level(20));
        tc = Totals.fromLevels(cd);
        // Slow Recovery 100, Field Fatigue 80 and Cataclysm 20 total +200. This is held at +150,
        // so 100 ticks become 250.
        check("110 cooldown penalty floor +150% ("
                        + tc.cooldownDuration(100) + ")",
                tc.cooldownPenaltyPct() == 150 && tc.cooldownDuration(100) == 250);
        // Live: two forged slow vows clamp the same.
        String s1 = VowData.tryForge(p, "Slow A|SLOW_RECOVERY:100,AMPLIFIED_OUTPUT:20");
        // Magnitudes that differ from Slow A keep this vow from being refused as identical.
        String s2 = VowData.tryForge(p, "Slow B|SLOW_RECOVERY:100,AMPLIFIED_OUTPUT:10");
        VowEffects.refresh(p);
        Totals tl = VowEffects.totals(p);
        check("110 live cooldown clamp x2.5 (" + s1 + "/" + s2 + ", "
                        + tl.cooldownDuration(100) + ")",
                s1 == null && s2 == null && tl.cooldownDuration(100) == 250);
        VowData.clear(p);
        p.m_21219_();
        VowEffects.refresh(p);
        // B1: two maxed copies of every stack-capped % stat reach the 2x cap.
        Comp[] CV = Comp.values();
        List<String> short2x = new ArrayList<>();
        for (Comp c : CV) {
            int cap = StackCaps.capOf(c, 7, 100);
            // A negative cap means the comp is not stack-capped.
            if (cap < 0 || c == Comp.STUN_WARD) continue; // Stun Ward: own 60 cap
            int mx = Grading.maxFor(c, 7);
            // A comp with no room at grade 7 has nothing to stack.
            if (mx <= 0) continue;
            VowSpec one = new VowSpec("a", Map.of(c, mx));
            VowSpec two = new VowSpec("b", Map.of(c, mx));
            Map<String, Integer> lv1 = Totals.levels(List.of(one, two),
                    Totals.assume(true), 7, null, 0, 100, null);
            int got = c.fromLevel(lv1.getOrDefault(c.effectId, 0));
            // Two maxed copies should reach 2x max unless the comp's cap is lower.
            if (got != Math.min(2 * mx, cap))
                short2x.add(c.name() + "=" + got + "/" + cap);
        }
        check("110 B1 two maxed copies reach the 2x stack cap for every % stat ("
                + short2x + ")", short2x.isEmpty());
        // Additive model: HARDENED_BODY 50% x2 = 100%, NOT the old
        // compounding 75%.
        VowSpec hb = new VowSpec("h", Map.of(Comp.HARDENED_BODY, 50));
        Map<String, Integer> lvh = Totals.levels(List.of(hb, hb),
                Totals.assume(true), 7, null, 0, 100, null);
        // The additive model gives 50 + 50 = 100.
        check("110 B1 Hardened Body 2x50 = 100 (not 75)",
                Comp.HARDENED_BODY.fromLevel(lvh.get(Comp.HARDENED_BODY.effectId)) == 100);
        // Stun Ward keeps its own 60% stack cap.
        VowSpec sw = new VowSpec("s", Map.of(Comp.STUN_WARD, 60));
        Map<String, Integer> lvs = Totals.levels(List.of(sw, sw),
                Totals.assume(true), 7, null, 0, 100, null);
        // 60 + 60 stops at Stun Ward's own 60.
        check("110 B1 Stun Ward keeps its 60% hard cap",
                Comp.STUN_WARD.fromLevel(lvs.get(Comp.STUN_WARD.effectId)) == 60);
        // B2: a second Life Toll past -60% max HP is dead —
        // its extra reps earn no points.
        VowSpec lt1 = new VowSpec("t", Map.of(Comp.LIFE_TOLL, 50));
        // Held Life Toll 50 plus candidate Life Toll 50 is 100, against the 60 floor. Only 10 of
        // the candidate still lowers max HP, so the dead points are those of 50 minus those of 10.
        int deadF = StackCaps.deadDrawbackPoints(List.of(lt1), lt1, 7, 100);
        check("110 B2 second Life Toll 50 past the -60% floor earns no points for the dead 40 ("
                        + deadF + ")",
                deadF > 0
                        && deadF == lt1.restrictionPoints()
                        - new VowSpec("t", Map.of(Comp.LIFE_TOLL, 10)).restrictionPoints());
        // The floor counts the candidate's OWN channel parts too.
        VowSpec both = new VowSpec("b", new LinkedHashMap<>(Map.of(
                Comp.LIFE_TOLL, 50, Comp.GRADE2_SACRIFICE, 40)));
        // With nothing held, the candidate's own 50 + 40 = 90 already passes the 60 floor.
        check("110 B2 floor counts the candidate's own channel parts",
                StackCaps.deadDrawbackPoints(List.of(), both, 7, 100) > 0);
        // Pact drawbacks count toward the floor as well.
        VowSpec pact = new VowSpec("pact", Map.of(Comp.LIFE_TOLL, 50));
        // The pact spec is passed among the held vows and must give the same dead points as a held
        // vow.
        check("110 B2 pact drawbacks count toward the floor",
                StackCaps.deadDrawbackPoints(List.of(pact), lt1, 7, 100) == deadF);
        // Two Unarmed Oath vows, one of them paused by reconcile: neither a
        // breach nor a death break touches the paused one.
        rules110(level, true, 100, true, false, false, 0, true, false);
        String u1 = VowData.tryForge(p, "Fist A|UNARMED_OATH:0,PHYSICAL_PRIME:1");
        String u2 = VowData.tryForge(p, "Fist B|UNARMED_OATH:0,FLEET:2");
        rules110(level, true, 100, true, true, false, 0, true, false);
        VowData.reconcile(p, false);
        List<String> paused = VowData.pausedSrcs(p);
        check("110 bug3 setup: one Unarmed Oath vow paused ("
                        + u1 + "/" + u2 + ", " + paused + ")",
                u1 == null && u2 == null && paused.size() == 1);
        // Breaking the active oath vow must skip the paused one: it survives
        // and resumes.
        VowData.breach(p, "punched with a weapon");
        // This uses the paused list read before the breach. The survivor must be that vow, now
        // active again.
        check("110 bug3 breach skips the paused vow (it survives and resumes)",
                paused.size() == 1 && VowData.actives(p).size() == 1
                        && VowData.actives(p).get(0).src().equals(paused.get(0)));
        check("110 bug3 paused vow not banned",
                !VowData.forbidden(p, paused.get(0),
                        VowData.actives(p).get(0).spec()));
        VowData.clear(p);
        // Death-break with one vow paused: the paused vow survives too.
        rules110(level, true, 100, true, false, false, 0, false, true);
        VowData.tryForge(p, "Fist A|UNARMED_OATH:0,PHYSICAL_PRIME:1");
        VowData.tryForge(p, "Fist B|UNARMED_OATH:0,FLEET:2");
        rules110(level, true, 100, true, true, false, 0, false, true);
        VowData.reconcile(p, false);
        VowRules.died(p);
        VowRules.respawned(p);
        check("110 bug3 death-break skips the paused vow",
                VowData.actives(p).size() == 1);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // Dissolve punishes at the break potency, not pre-inflated by harshness.
        rules110(level, true, 100, true, true, false, 3, false, false);
        VowData.tryForge(p, "Glass|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40");
        // Potency is read before dissolving because the vow is gone afterwards. It is taken
        // without harshness so the dissolve penalty can be compared to it.
        int pot = Enhance.breakPotency(VowData.potency(VowData.actives(p).get(0)), 0);
        VowData.dissolve(p, 0, true);
        check("110 bug4 dissolve potency not pre-inflated by harshness ("
                        + VowData.LAST_PUNISH_POTENCY + " vs " + pot + ")",
                VowData.LAST_PUNISH_POTENCY == pot);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());

        // Rule sync sends nothing without a rule change, and re-syncs after one.
        rules110(level, true, 100, true, true, false, 0, false, false);
        // The first sync sets the baseline signature, and only later calls are counted.
        VowEvents.ruleSync(p);
        int rs = VowEvents.RULE_SYNCS;
        VowEvents.ruleSync(p);
        check("110 bug5 no re-sync without a rule change", VowEvents.RULE_SYNCS == rs);
        // Changing the stack cap scale from 100 to 150 counts as a rule change.
        rules110(level, true, 150, true, true, false, 0, false, false);
        VowEvents.ruleSync(p);
        check("110 bug5 gamerule change re-syncs the menu", VowEvents.RULE_SYNCS == rs + 1);
        rules110(level, true, 100, true, true, false, 0, false, false);

        // This re-sync runs after the rules are restored so the client matches the defaults again.
        VowEvents.ruleSync(p);
        VowData.clear(p);
        log.accept("110 section done");
    }

}
