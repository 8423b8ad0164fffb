package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.CompK;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.StackCaps;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.Unlocks;
import com.drabetro.vowforge.core.VowNeeds;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;
import com.mojang.authlib.GameProfile;
import com.stovetoptoad.jujutsuslop.progression.PlayerProgression;
import com.sun.management.ThreadMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure;
import net.mcreator.jujutsucraft.procedures.TechniquePureLoveProcedure;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

import org.jetbrains.annotations.Nullable;

final class SelfTest {

    private int pass;

    private void check(String what, boolean ok) {
        if (ok) pass++; else fails.add(what);
    }

    /**
     * This never throws: any Throwable becomes a failure entry, and an empty returned list means
     * the test passed.
     */
    static List<String> run(ServerLevel level, Consumer<String> log) {
        SelfTest t = new SelfTest();
        try {
            t.body(level, log);
        } catch (Throwable e) {
            t.fails.add("exception: " + e);
            VowForge.LOG.error("selftest", e);
        }
        log.accept("SELFTEST " + (t.fails.isEmpty() ? "PASSED" : "FAILED") + " " + t.pass + " checks ok, " + t.fails.size() + " failed");
        for (String f : t.fails) log.accept("  FAIL: " + f);
        return t.fails;
    }

    /** Clears the spawn and post-hit invulnerability timers so test damage lands. */
    private static void unshield(ServerPlayer p) {
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, p, 0, "f_8921_");
        p.f_19802_ = 0;
    }

    private static ServerPlayer fake(ServerLevel l, String n) {
        // The UUID derives from the name, so the same name always gives the same player id.
        ServerPlayer p = new ServerPlayer(l.m_7654_(), l, new GameProfile(UUID.nameUUIDFromBytes(n.getBytes()), n));
        p.f_8906_ = new NullNet(l.m_7654_(), p);
        return p;
    }

    // --- Synthetic load benchmark: runs once with legacy (uncached) paths, then with the current ones ---
    public static String bench(ServerLevel l, int n, int ticks) {
        VowData.PERF_LEGACY = true;
        String before;
        // The finally block turns legacy paths off even if the uncached run throws, so the second
        // run and the live server never inherit them.
        try { before = bench0(l, n, ticks); } finally { VowData.PERF_LEGACY = false; }
        return "BENCH BEFORE(uncached) " + before + " || AFTER " + bench0(l, n, ticks);
    }

    private static String bench0(ServerLevel l, int n, int ticks) {
        List<ServerPlayer> ps = new ArrayList<>();
        boolean oldParty = VowPacts.TEST_PARTY;
        VowPacts.TEST_PARTY = true;
        String[][] sets = {
            {"c_lone_wolf", "glass_cannon", "s_novice"},
            {"c_last_stand", "overtime", "c_twilight"},
            {"c_flawless", "c_immovable", "s_novice"},
            {"c_shadow_bond", "c_relentless", "c_magic_hour", "c_back_to_wall", "c_side_by_side", "c_lunar"}
        };
        for (int i = 0; i < n; i++) {
            ServerPlayer p = fake(l, "vf_bench_" + i);
            p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
            VowData.clear(p);
            // Vow sets cycle with i % 4, so for example player 5 gets the second set.
            for (String id : sets[i % sets.length]) VowData.activate(p, "p:" + id);
            p.m_6034_(i * 3, 64, 0);
            VowPacts.TEST_PLAYERS.put(p.m_20148_(), p);
            ps.add(p);
        }
        // Seed party pacts between consecutive players.
        for (int i = 0; i + 1 < n; i += 2) {
            VowPacts.propose(ps.get(i), ps.get(i + 1).m_36316_().getName(), i % 4 == 0 ? "p_back_to_back" : "p_protector", true);
            List<VowPacts.Proposal> in = VowPacts.incoming(ps.get(i + 1).m_20148_());
            // Only the first incoming proposal is accepted, and if the proposal was refused
            // nothing is accepted.
            if (!in.isEmpty()) VowPacts.accept(ps.get(i + 1), in.get(0).id());
        }
        // The per-thread allocation figure only counts this thread, which is why ticks are driven
        // inline rather than through the scheduler.
        ThreadMXBean mx = (ThreadMXBean) ManagementFactory.getThreadMXBean();
        long tid = Thread.currentThread().getId();
        // Warm-up ticks before measuring.
        for (int t = 0; t < 200; t++)
            for (ServerPlayer p : ps) { p.f_19797_ = 100000 + t; VowEvents.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p)); }
        // These counters are snapshotted after warm-up so the report covers only the measured
        // ticks.
        int r0 = VowEffects.REFRESH_CALLS, a0 = VowEffects.APPLY_CALLS, s0 = Net.SYNC_CALLS;
        long b0 = mx.getThreadAllocatedBytes(tid), t0 = System.nanoTime();
        for (int t = 0; t < ticks; t++)
            for (ServerPlayer p : ps) { p.f_19797_ = 200000 + t; VowEvents.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p)); }
        long dt = System.nanoTime() - t0, db = mx.getThreadAllocatedBytes(tid) - b0;
        int pacts = 0;
        for (ServerPlayer p : ps) pacts += VowPacts.of(p.m_20148_()).size();
        // Allocation subtracts an estimated 32 bytes per posted event object, e.g. 20 ticks × 50
        // players removes 32,000 bytes. The pact sum is halved on the assumption that each pact is
        // listed under both members.
        String res = String.format("players=%d ticks=%d pacts=%d -> %.4f ms/server-tick (%.1f us/player-tick), alloc %.1f KB/server-tick (excl. event obj), refresh %d, effect re-applies %d, syncs %d",
                n, ticks, pacts / 2, dt / 1e6 / ticks, dt / 1e3 / ticks / n, (db - (long) ticks * n * 32) / 1024.0 / ticks,
                VowEffects.REFRESH_CALLS - r0, VowEffects.APPLY_CALLS - a0, Net.SYNC_CALLS - s0);
        // Cleanup.
        for (ServerPlayer p : ps) {
            VowPacts.clear(p.m_20148_());
            VowData.clear(p);
            VowConditions.forget(p);
            VowPacts.TEST_PLAYERS.remove(p.m_20148_());
        }
        VowPacts.TEST_PARTY = oldParty;
        return res;
    }

    private static void tick(ServerPlayer p, int tickCount) {
        p.f_19797_ = tickCount;
        // This posts on the Forge bus so every listener runs, unlike the bench, which calls
        // VowEvents.tick directly.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    private static JujutsucraftModVariables.PlayerVariables cap(ServerPlayer p) {
        return p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    // In-game self test that drives the vow system through real event-bus posts on fake players in a
    // live ServerLevel. Sections share player p and run in order. Many checks depend on what earlier
    // lines left behind, so each section resets vows and the test grade before moving on.
    /**
     * Collects a message for each later section that threw, so one broken section does not end the
     * whole run.
     */
    private final List<String> fails = new ArrayList<>();

    /**
     * Runs every section in order. The persistent-data key "vowforgeTestGrade" sets the grade
     * under test. Going by the check names, 1 is Grade 4, 2 is Grade 3, 4 is Grade 2 and 7 is
     * Special.
     */
    private void body(ServerLevel level, Consumer<String> log) {
        // Move the world clock past the first day before the timed tests run.
        if (level.m_46467_() < 24000L && level.m_6106_() instanceof ServerLevelData sld)
            sld.m_6253_(24000L);

        // Fake players are looked up by name and can carry vows from an earlier run, so every new
        // one is cleared before use.
        ServerPlayer p = fake(level, "vowforge_test_a");
        VowData.clear(p);

        // ---- forging: grade gate + validator ------------------------------
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        p.m_21153_(p.m_21233_());
        // Baseline vow game rules: stack caps off, cap scale 0, unique conditions and unique
        // restrictions off, break timer on, harshness 0, breaks not permanent, death does not
        // break. Argument order follows the rules110 parameter list.
        rules110(level, false, 0, false, false, true, 0, false, false);
        // Spec format is "name|COMP:magnitude,...". tryForge returns null on success and a message
        // otherwise. The enforcement checks below are tuned to exactly these magnitudes: Life Toll
        // 50, Heavy Toll 100, Glass Body 100, Amplified Output 40.
        check("valid vow accepted", VowData.tryForge(p, "Glass|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40") == null);
        // A NIGHTBOUND restriction alone cannot pay for 100 Amplified Output plus 50 Hardened
        // Body.
        check("unbalanced vow rejected", VowData.tryForge(p, "Greedy|NIGHTBOUND:0,AMPLIFIED_OUTPUT:100,HARDENED_BODY:50") != null);
        check("malformed rejected", VowData.tryForge(p, "nonsense") != null);
        // Only the first forge succeeded, so exactly one vow exists. The save/load check on q
        // relies on this count.
        check("one vow stored", VowData.vows(p).size() == 1);

        // ---- persistence: survive a save / load --------------------------
        CompoundTag saved = p.m_20240_(new CompoundTag());
        // q receives p's saved tag. q must start empty so a single vow after loading can only have
        // come from that tag.
        ServerPlayer q = fake(level, "vowforge_test_b");
        VowData.clear(q);
        q.m_20258_(saved);
        VowData.invalidate(q);
        check("vow survives save/load", VowData.vows(q).size() == 1 && VowData.vows(q).get(0).name.equals("Glass"));
        // q is cleared again so its copy of the vow does not leak into later sections.
        VowData.clear(q);

        // ---- enforcement ---------------------------------------------------
        tick(p, 20);
        // Life Toll 50 halves max health: the default 20 becomes 10.
        check("Life Toll halves max health (got " + p.m_21233_() + ")", Math.abs(p.m_21233_() - 10.0f) < 0.01f);

        // This section writes the capability fields directly and lets the next tick react to the
        // change.
        JujutsucraftModVariables.PlayerVariables c = cap(p);
        c.PlayerCursePowerMAX = 200.0;
        c.PlayerCursePower = 100.0;
        tick(p, 21); // settle
        // A drop from 100 to 90 is a spend of 10. Heavy Toll 100 doubles it to 20, so the expected
        // value is 80.
        c.PlayerCursePower = 90.0;
        tick(p, 22); // spend 10
        check("Heavy Toll doubles CE spent (got " + c.PlayerCursePower + ")",
                Math.abs(c.PlayerCursePower - 80.0) < 1e-6);

        // The damage source has no attacker, so only p's incoming modifiers apply: 4 × 2 (Glass
        // Body 100) = 8.
        LivingHurtEvent taken = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 4.0f);
        MinecraftForge.EVENT_BUS.post(taken);
        check("Glass Body doubles damage taken (got " + taken.getAmount() + ")",
                Math.abs(taken.getAmount() - 8.0f) < 1e-4);

        // The target has no vows, so the only change to the amount is p's outgoing bonus.
        ServerPlayer dummy = fake(level, "vowforge_test_target");
        VowData.clear(dummy);
        // 10 × 1.4 (Amplified Output 40) = 14.
        LivingHurtEvent dealt = new LivingHurtEvent(dummy, p.m_269291_().m_269075_(p), 10.0f);
        MinecraftForge.EVENT_BUS.post(dealt);
        check("Amplified Output +40% dealt (got " + dealt.getAmount() + ")",
                Math.abs(dealt.getAmount() - 14.0f) < 1e-4);

        // ---- a second vow from other components ---------------------------
        check("second vow accepted",
                VowData.tryForge(p, "Haste|BLOOD_PRICE:3,LEADEN_STEP:3,SWIFT_RECOVERY:50,DEEP_RESERVE:1") == null);
        // Health is refilled and read after the second forge, so the Blood Price check below
        // measures only the 3 HP charged when the cooldown effect is applied.
        p.m_21153_(p.m_21233_());
        float hp = p.m_21223_();

        // The cooldown effect comes from the jujutsucraft registry. If it is missing, the
        // dependent checks are skipped and the existence check fails instead.
        MobEffect cd = VowEvents.jjc("cooldown_time");
        check("JJC cooldown effect exists", cd != null);
        if (cd != null) {
            // Any running cooldown is removed first, so the 200-tick add starts fresh. Swift
            // Recovery 50 should leave 100 ticks.
            p.m_21195_(cd);
            p.m_7292_(new MobEffectInstance(cd, 200, 0));
            MobEffectInstance inst = p.m_21124_(cd);
            check("Swift Recovery halves cooldown (got " + (inst == null ? -1 : inst.m_19557_()) + ")",
                    inst != null && inst.m_19557_() == 100);
            check("Blood Price costs 3 HP (" + hp + " -> " + p.m_21223_() + ")",
                    Math.abs(hp - p.m_21223_() - 3.0f) < 1e-4);
        }

        // The regen window runs from tick 41 to tick 60. Deep Reserve 1 must add exactly 1.0 over
        // it, with nothing else moving CE in between.
        c.PlayerCursePower = 50.0;
        tick(p, 41); // settle CE before measuring regen
        double before = c.PlayerCursePower;
        tick(p, 60); // Deep Reserve adds 1
        check("Deep Reserve regen +1 (" + before + " -> " + c.PlayerCursePower + ")",
                Math.abs((c.PlayerCursePower - before) - 1.0) < 1e-6);

        // ---- a third vow and the slot limit -------------------------------
        check("third vow accepted", VowData.tryForge(p, "Seal|SEALED_DOMAIN:0,FLEET:1") == null);
        // The forge is gated: 3 active slots at Grade 4 (vowforgeTestGrade is 1).
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // Grade 1 allows 3 active slots. Glass, Haste and Seal fill them, so a fourth activation
        // must be refused with a message containing "3/3".
        String fourth = VowData.activate(p, "p:s_novice");
        check("fourth vow refused at Grade 4 (" + fourth + ")", fourth != null && fourth.contains("3/3"));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7); // keep the rest of the suite cap-free
        tick(p, 80);
        check("Fleet grants Vow Swiftness effect", p.m_21023_(VowEffects.get("vow_swiftness")));

        // Sealed Domain blocks a domain effect
        MobEffect dom = VowEvents.jjc("domain_expansion");
        // A domain effect added while Sealed Domain is active must not stick. A missing effect
        // counts as a failure, not a skip.
        if (dom != null) {
            p.m_7292_(new MobEffectInstance(dom, 100, 0));
            check("Sealed Domain blocks domain effect", !p.m_21023_(dom));
        } else {
            check("JJC domain effect exists", false);
        }

        // ---- dissolve + forging lock --------------------------------------
        check("dissolve works", VowData.dissolve(p, 2, true));
        check("forge locked after dissolve", VowData.lockTicksLeft(p) > 0);
        check("forging refused while locked",
                VowData.tryForge(p, "Seal|SEALED_DOMAIN:0,FLEET:1") != null);
        // Clearing must also lift the lock, because the oath forge right after it has to succeed.
        VowData.clear(p);

        // ---- oath vow: attacking armed breaks it --------------------------
        check("oath vow accepted", VowData.tryForge(p, "Fists|UNARMED_OATH:0,PHYSICAL_PRIME:1") == null);
        // Holding an item in the main hand while attacking breaches the Unarmed Oath. That removes
        // the vow and locks the forge.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, dummy));
        check("attacking armed breaks the oath", VowData.vows(p).isEmpty());
        check("breach locks the forge", VowData.lockTicksLeft(p) > 0);
        VowData.clear(p);

        // ---- premade / custom / active model ------------------------------
        check("premade activates", VowData.activate(p, "p:glass_cannon") == null);
        check("premade marked active", VowData.isActive(p, "p:glass_cannon"));
        check("same premade can't activate twice", VowData.activate(p, "p:glass_cannon") != null);
        check("unknown premade rejected", VowData.activate(p, "p:nope") != null);

        // custom templates are stored, never auto-activated
        check("template saved", VowData.saveTemplate(p, "", "My Oath|SEALED_DOMAIN:0,FLEET:2") == null);
        check("bad template rejected", VowData.saveTemplate(p, "", "Greedy|NIGHTBOUND:0,AMPLIFIED_OUTPUT:100") != null);
        // tid is used until the template is deleted further down. That delete only succeeds while
        // the template is inactive.
        String tid = VowData.templates(p).get(0).id();
        check("template is stored inactive", VowData.templates(p).size() == 1 && !VowData.isActive(p, "c:" + tid));
        check("template edit while inactive",
                VowData.saveTemplate(p, tid, "My Oath II|SEALED_DOMAIN:0,FLEET:3") == null
                        && VowData.templates(p).get(0).spec().name.equals("My Oath II"));
        check("template activates", VowData.activate(p, "c:" + tid) == null && VowData.isActive(p, "c:" + tid));
        check("can't edit active template",
                VowData.saveTemplate(p, tid, "X|SEALED_DOMAIN:0,FLEET:1") != null);
        check("can't delete active template", VowData.deleteTemplate(p, tid) != null);
        // third vow slot for the actives below
        check("third active ok", VowData.activate(p, "p:overtime") == null);

        // ---- live summary data path ---------------------------------------
        VowEffects.refresh(p);
        Totals tt = VowEffects.totals(p);
        Totals lv = VowSummary.live(p);
        check("summary live Totals == VowEffects.totals",
                tt.healthPct == lv.healthPct && tt.damageTakenPct == lv.damageTakenPct
                        && tt.ceSpendPct == lv.ceSpendPct && tt.damageDealtPct == lv.damageDealtPct
                        && tt.cooldownCutPct == lv.cooldownCutPct && tt.zoneChancePct == lv.zoneChancePct
                        && tt.ceCapPct == lv.ceCapPct && tt.ceRegen == lv.ceRegen);

        // the combined rows, keyed by stat
        List<VowSummary.Stat> st = VowSummary.combined(lv, VowSummary.rawChannels(p));
        // Rows are keyed by stat key. A key that is missing reads as 0.0, which is the value an
        // untouched total has.
        Map<String, Double> m = new HashMap<>();
        for (VowSummary.Stat s : st) m.put(s.key(), s.value());
        check("summary has combined rows (" + st.size() + ")", !st.isEmpty());
        check("summary max HP == Totals", m.getOrDefault("max_hp", 0.0) == tt.healthPct);
        check("summary damage taken == Totals", m.getOrDefault("taken", 0.0) == tt.damageTakenPct);
        check("summary CE cost == Totals", m.getOrDefault("ce_cost", 0.0) == tt.ceSpendPct);
        check("summary damage dealt == Totals", m.getOrDefault("dealt", 0.0) == tt.damageDealtPct);
        check("summary cooldown cut/penalty == Totals",
                m.getOrDefault("cd_cut", 0.0) == tt.cooldownCutPct
                        && m.getOrDefault("cd_pen", 0.0) == tt.cooldownPenaltyPct());
        // Max CE is shown as the change from 100%. For example, a ceCapPct of 60 is shown as -40.
        check("summary max CE == Totals", m.getOrDefault("ce_cap", 0.0) == tt.ceCapPct - 100.0);
        // per-channel rows carry the component's magnitude, negated for restrictions
        boolean channelRowsMatch = true;
        // Flag rows and rows whose key is not a component name are skipped. A restriction row
        // shows its magnitude negated, so a restriction of 50 reads -50.
        for (VowSummary.Stat s : st) {
            if (s.unit().equals("flag") || Arrays.stream(Comp.values()).noneMatch(comp -> comp.name().toLowerCase(Locale.ROOT).equals(s.key()))) continue;
            Comp cx = Comp.valueOf(s.key().toUpperCase(Locale.ROOT));
            if (s.value() != (cx.restriction ? -tt.mag(cx) : tt.mag(cx))) channelRowsMatch = false;
        }
        check("summary per-channel rows == Totals.mag", channelRowsMatch);

        // an over-limit raw sum is shown as capped, with the raw value it was capped from
        List<VowSummary.Stat> capd = VowSummary.combined(lv, Map.of(Comp.HARDENED_BODY, 999));
        // A raw Hardened Body sum of 999 is over the limit. The "taken" row must show the capped
        // Totals value, be marked capped, and keep -999 as its raw value.
        check("summary shows capped-from for an over-limit sum",
                capd.stream().anyMatch(s -> s.key().equals("taken") && s.capped()
                        && s.raw() == -999.0 && s.value() == tt.damageTakenPct));

        // the full report: a head row per active vow and pact, plus the combined rows
        List<String[]> rows = VowSummary.rows(p);
        // Row format: r[0] is "A" for head rows, where r[1] is "H" for a vow or "P" for a pact,
        // and "C" for combined rows. Expected heads are actives plus pacts.
        long heads = rows.stream().filter(r -> r[0].equals("A") && (r[1].equals("H") || r[1].equals("P"))).count();
        check("summary lists each active vow (" + heads + ")",
                heads == VowData.actives(p).size() + VowPacts.of(p.m_20148_()).size());
        check("summary combined rows sent", rows.stream().filter(r -> r[0].equals("C")).count() == st.size());

        // Back to Grade 4, where the three actives fill every slot.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        String fourthA = VowData.activate(p, "p:s_novice");
        check("4th active refused at Grade 4 (" + fourthA + ")", fourthA != null && fourthA.contains("3/3"));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // dissolving an active template keeps the template itself
        check("dissolve by source", VowData.dissolveSrc(p, "c:" + tid, true) && !VowData.isActive(p, "c:" + tid));
        check("template survives dissolve", VowData.templates(p).size() == 1);

        // the post-dissolve lock blocks activation
        check("activation refused during lock", VowData.activate(p, "c:" + tid) != null);

        // Deleting works once the template is inactive and leaves no templates behind.
        check("delete inactive template", VowData.deleteTemplate(p, tid) == null && VowData.templates(p).isEmpty());

        // ---- active vows persist too ---------------------------------------
        CompoundTag saved2 = p.m_20240_(new CompoundTag());
        // After the template was dissolved, p holds glass_cannon and overtime, so the copy loaded
        // from p's tag must show those 2.
        ServerPlayer r2 = fake(level, "vowforge_test_c");
        r2.m_20258_(saved2);
        check("actives survive save/load",
                VowData.actives(r2).size() == 2 && VowData.isActive(r2, "p:overtime"));

        // ---- 0.1.0 migration: the old single list becomes a template ------
        ServerPlayer old = fake(level, "vowforge_test_old");
        // Builds stored data with a plain "vows" string list and no "v" key. Reading it must turn
        // the entry into an active template, drop "vows" and set "v" to at least 2.
        CompoundTag persisted = new CompoundTag();
        CompoundTag vf = new CompoundTag();
        ListTag legacy = new ListTag();
        legacy.add(StringTag.m_129297_("Legacy|GLASS_BODY:100,AMPLIFIED_OUTPUT:40"));
        vf.m_128365_("vows", legacy);
        persisted.m_128365_("vowforge", vf);
        old.getPersistentData().m_128365_("PlayerPersisted", persisted);
        check("0.1.0 vow migrated to active",
                VowData.vows(old).size() == 1 && VowData.vows(old).get(0).name.equals("Legacy"));
        check("0.1.0 vow migrated to template",
                VowData.templates(old).size() == 1
                        && VowData.isActive(old, "c:" + VowData.templates(old).get(0).id()));
        check("0.1.0 key removed", !VowData.root(old).m_128441_("vows") && VowData.root(old).m_128451_("v") >= 2);

        // ---- every single component, one at a time, with its effect -------
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // Each component is forged on its own at Special, so grade ranges never cause a refusal.
        for (Comp cc : Comp.values()) {
            // Premade-only binds are refused in custom specs, so they are left out of the loop.
            if (cc.premadeOnly()) continue; // binds never land in custom vows
            VowData.clear(p);
            String id = cc.effectId;
            // restrictions are paired with a small benefit; benefits are paid for
            // with a fixed set of restrictions
            String spec = cc.restriction
                    ? "T|" + cc.name() + ":" + cc.max + "," + (cc.points(cc.max) >= 5 ? "FLEET:1" : "SPRING_STEP:1")
                    : "T|GLASS_BODY:100,LIFE_TOLL:50,SPECIAL_CURSE:150," + cc.name() + ":" + cc.min;
            // A restriction is forged at its max and paired with FLEET:1 when that max is worth 5
            // points or more, otherwise with SPRING_STEP:1. A benefit is forged at its min and
            // paid for by Glass Body 100, Life Toll 50 and Special Curse 150.
            String err = VowData.tryForge(p, spec);
            check(cc + " vow accepted (" + err + ")", err == null);
            VowEffects.refresh(p);
            check(cc + " -> effect vowforge:" + id + " present", p.m_21023_(VowEffects.get(id)));
            MobEffectInstance inst = p.m_21124_(VowEffects.get(id));
            check(cc + " effect is hidden/ambient", inst == null || (inst.m_19571_() && !inst.m_19572_()));
            // Dissolving without the penalty flag keeps the forge unlocked for the next component
            // in the loop.
            VowData.dissolve(p, 0, false);
            check(cc + " effect removed after dissolve", !p.m_21023_(VowEffects.get(id)));
        }
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // ---- armor attribute -----------------------------------------------
        VowData.clear(p);
        // a0 is read with no vow active, so the difference after forging is Iron Skin's
        // contribution alone.
        p.m_21219_();
        AttributeInstance armor = p.m_21051_(Attributes.f_22284_);
        double a0 = armor.m_22135_();
        VowData.tryForge(p, "IS|GLASS_BODY:100,IRON_SKIN:6");
        check("Iron Skin +6 armor (" + a0 + " -> " + armor.m_22135_() + ")",
                Math.abs((armor.m_22135_() - a0) - 6.0) < 1e-6);
        VowData.clear(p);
        // Clearing must remove the modifier completely, so armor returns exactly to a0.
        check("armor restored", Math.abs(armor.m_22135_() - a0) < 1e-6);

        // ---- real damage events: melee vs technique routing ---------------
        ServerPlayer tgt = fake(level, "vowforge_test_t2");
        // Melee and technique damage are separate channels. A melee hit of 10 becomes 15 (Heavy
        // Fists only), and a technique hit of 10 becomes 12 (Technique Focus only).
        VowData.tryForge(p, "HF|GLASS_BODY:100,HEAVY_FISTS:50,TECHNIQUE_FOCUS:20");
        LivingHurtEvent mel = new LivingHurtEvent(tgt, p.m_269291_().m_269075_(p), 10.0f);
        MinecraftForge.EVENT_BUS.post(mel);
        check("Heavy Fists +50% melee (" + mel.getAmount() + ")", Math.abs(mel.getAmount() - 15.0f) < 1e-4);
        LivingHurtEvent tech = new LivingHurtEvent(tgt, p.m_269291_().m_269104_(p, p), 10.0f);
        MinecraftForge.EVENT_BUS.post(tech);
        check("Technique Focus +20% technique dmg (" + tech.getAmount() + ")", Math.abs(tech.getAmount() - 12.0f) < 1e-4);
        VowData.clear(p);

        // ---- healing channel -----------------------------------------------
        VowData.tryForge(p, "WH|WITHERED_HEALING:50,FLEET:1");
        // From 10 HP, a heal of 4 is halved by Withered Healing 50 to 2, giving 12.
        p.m_21153_(10.0f);
        p.m_5634_(4.0f); // +2 after Withered Healing
        check("Withered Healing halves heals (" + p.m_21223_() + ")", Math.abs(p.m_21223_() - 12.0f) < 1e-4);
        VowData.clear(p);

        // ---- outgoing bonus cap --------------------------------------------
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // Amplified 100, Heavy Fists 100 and Executioner 100 together exceed the outgoing cap, so
        // a 10-damage melee hit must come out at 10 × 2.5 = 25.
        check("cap test vow accepted",
                VowData.tryForge(p, "Cap|SPECIAL_CURSE:150,GLASS_BODY:100,LIFE_TOLL:50,AMPLIFIED_OUTPUT:100,HEAVY_FISTS:100,EXECUTIONER:100") == null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // At 1 HP the target is below 50%, so Executioner's condition holds and the cap is what
        // limits the result.
        tgt.m_21153_(1.0f); // below 50% HP, but Executioner is capped too
        LivingHurtEvent big = new LivingHurtEvent(tgt, p.m_269291_().m_269075_(p), 10.0f);
        MinecraftForge.EVENT_BUS.post(big);
        check("outgoing bonus capped at +150% (" + big.getAmount() + ")", Math.abs(big.getAmount() - 25.0f) < 1e-4);
        VowData.clear(p);

        // ---- incoming damage reduction cap ---------------------------------
        VowData.tryForge(p, "Tank|GLASS_BODY:10,LIFE_TOLL:50,HARDENED_BODY:50");
        // Whatever the mix of Glass Body 10 and Hardened Body 50, incoming damage of 10 must not
        // drop below 4. Reduction stays at or under 60%.
        LivingHurtEvent tk = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(tk);
        check("damage reduction never beyond cap (" + tk.getAmount() + ")", tk.getAmount() >= 3.9999);
        VowData.clear(p);

        // ---- Shallow Reserve: lowered max CE --------------------------------
        JujutsucraftModVariables.PlayerVariables cv = cap(p);
        // Shallow Reserve 40 lowers max CE from 1000 to 600.
        cv.PlayerCursePowerMAX = 1000.0;
        cv.PlayerCursePower = 1000.0;
        VowData.tryForge(p, "SR|SHALLOW_RESERVE:40,HARDENED_BODY:30");

        // regenerate every tick for ten seconds and make sure CE never rises above the cap
        StringBuilder trace = new StringBuilder();
        boolean steady = true;
        // CE regenerates by 5 each tick, clamped to the current max. From the second tick on, both
        // max CE = 600 and CE ≤ 600 must hold. The first tick is where the cap gets applied.
        for (int t = 1; t <= 200; t++) {
            cv.PlayerCursePower = Math.min(cv.PlayerCursePowerMAX, cv.PlayerCursePower + 5.0);
            tick(p, 1000 + t);
            if (t % 20 == 0) trace.append(String.format("%.0f/%.0f ", cv.PlayerCursePower, cv.PlayerCursePowerMAX));
            if (t > 1 && (Math.abs(cv.PlayerCursePowerMAX - 600.0) > 1e-6 || cv.PlayerCursePower > 600.000001)) steady = false;
        }
        log.accept("CE trace (cur/max each second): " + trace);
        check("Shallow Reserve: max CE 600 and CE never above it (" + trace + ")", steady);
        // the restriction follows a changed base, and is undone on dissolve
        cv.PlayerCursePowerMAX = 1200.0;
        tick(p, 1300);
        check("cap re-applied to new base (" + cv.PlayerCursePowerMAX + ")",
                Math.abs(cv.PlayerCursePowerMAX - 720.0) < 1e-6);
        VowData.clear(p);
        tick(p, 1301);
        // Once the vow is cleared, the next tick must bring back the full base of 1200.
        check("max CE restored after dissolve (" + cv.PlayerCursePowerMAX + ")",
                Math.abs(cv.PlayerCursePowerMAX - 1200.0) < 1e-6);
        VowData.clear(p);

        // ---- Limitless/Shrine vows are technique-locked --------------------
        cv.PlayerCurseTechnique = 2.0;
        // 2.0 is the technique value these checks treat as Limitless.
        check("Limitless vow activates for Limitless", VowData.activate(p, "p:t_limitless") == null);
        check("Shrine vow hidden/refused for Limitless", VowData.activate(p, "p:t_shrine") != null);
        VowEffects.refresh(p); // force now
        check("Limitless vow effects applied", p.m_21023_(VowEffects.get(Comp.TECHNIQUE_FOCUS.effectId)));

        // swapping technique suspends the mismatched vow automatically
        cv.PlayerCurseTechnique = 1.0;
        // A technique change only takes effect on the next tick. The vow stays active but
        // suspended, and its effects are removed.
        tick(p, 1320);
        check("vow auto-suspended on technique change",
                VowData.isActive(p, "p:t_limitless") && VowData.suspended(p, "p:t_limitless")
                        && !p.m_21023_(VowEffects.get(Comp.TECHNIQUE_FOCUS.effectId)));
        cv.PlayerCurseTechnique = 2.0;
        tick(p, 1340);
        check("vow resumes when technique matches again",
                !VowData.suspended(p, "p:t_limitless") && p.m_21023_(VowEffects.get(Comp.TECHNIQUE_FOCUS.effectId)));

        // every exclusive premade requires its own technique
        int techVows = 0;
        // Each exclusive premade is activated with the first technique it lists and refused for
        // 9999. Clearing between the two attempts keeps the duplicate-activation rule out of the
        // result.
        for (Premades.Premade pm : Premades.ALL.values()) {
            if (pm.exclusive()) {
                techVows++;
                VowData.clear(p);
                // Note that the loop leaves the technique at 9999.
                cv.PlayerCurseTechnique = pm.techniques().iterator().next();
                String e1 = VowData.activate(p, "p:" + pm.id());
                check(pm.id() + " activates for its technique (" + e1 + ")", e1 == null);
                cv.PlayerCurseTechnique = 9999; // some other technique
                VowData.clear(p);
                check(pm.id() + " refused for other technique", VowData.activate(p, "p:" + pm.id()) != null);
            }
        }
        check("at least 10 technique vows (" + techVows + ")", techVows >= 10);
        VowData.clear(p);
        cv.PlayerCurseTechnique = 0.0;

        // ---- grade gate ----------------------------------------------------
        p.getPersistentData().m_128473_("vowforgeTestGrade");
        // With the grade key removed, the stored grade is 0, but gating treats the player as grade
        // 1.
        check("ungraded player is grade 0 (gates as Grade 4)", VowData.grade(p) == 0 && VowData.effGrade(p) == 1);
        check("grade comp template refused below grade",
                VowData.saveTemplate(p, "", "G|SPECIAL_CURSE:100,SPECIAL_OUTPUT:20") != null);
        // gated premades: activatable on the exact tier, refused one below
        for (Premades.Premade pm : Premades.ALL.values()) {
            // Only grades above 1 are tested here, and vows hidden behind unlocks are skipped.
            // Each premade must fail one grade below its requirement and succeed exactly at it.
            if (pm.requiredGrade() <= 1 || pm.hidden()) continue; // Grade 4 baseline + hidden-by-unlock vows have own checks
            VowData.clear(p);
            p.getPersistentData().m_128405_("vowforgeTestGrade", pm.requiredGrade() - 1);
            check(pm.id() + " refused below " + pm.requiredGrade(), VowData.activate(p, "p:" + pm.id()) != null);
            p.getPersistentData().m_128405_("vowforgeTestGrade", pm.requiredGrade());
            check(pm.id() + " activates at grade " + pm.requiredGrade(), VowData.activate(p, "p:" + pm.id()) == null);
        }
        VowData.clear(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // dropping the grade suspends instead of destroying
        check("special vow activates at Special Grade", VowData.activate(p, "p:sg_heaven_earth") == null);
        VowEffects.refresh(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 4);
        tick(p, 1360);
        check("grade drop suspends grade-locked vow",
                VowData.suspended(p, "p:sg_heaven_earth") && !p.m_21023_(VowEffects.get(Comp.SPECIAL_OUTPUT.effectId)));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);

        // ---- HR vows: fixed max CE, mutually exclusive ---------------------
        VowData.clear(p);
        JujutsucraftModVariables.PlayerVariables hv = cap(p);
        hv.PlayerCurseTechnique = 2.0;
        // HR vows set a fixed max CE from a base of 1000: lesser 750, greater 500, absolute 0.
        // hr_absolute comes last, so it is still active for the Absolute checks after the loop.
        double[] want = {750, 500, 0};
        String[] ids = {"hr_lesser", "hr_greater", "hr_absolute"};
        for (int i = 0; i < 3; i++) {
            VowData.clear(p);
            tick(p, 2000 + i * 10);
            // Max CE is reset after the clearing tick, so the previous HR cap is undone before the
            // next vow starts.
            hv.PlayerCursePowerMAX = 1000.0;
            hv.PlayerCursePower = 1000.0;
            String e1 = VowData.activate(p, "p:" + ids[i]);
            check(ids[i] + " activates (" + e1 + ")", e1 == null);
            // the cap must hold across many ticks, not just once
            boolean stable = true;
            // The cap is checked over 60 ticks of +5 regen, from the second tick on.
            for (int t = 1; t <= 60; t++) {
                hv.PlayerCursePower = Math.min(hv.PlayerCursePowerMAX, hv.PlayerCursePower + 5.0);
                tick(p, 2100 + i * 100 + t);
                if (t > 1 && (Math.abs(hv.PlayerCursePowerMAX - want[i]) > 1e-6
                        || hv.PlayerCursePower > want[i] + 1e-6))
                    stable = false;
            }
            check(ids[i] + " sets JJC max CE to " + want[i] + " steadily (" + hv.PlayerCursePower + "/" + hv.PlayerCursePowerMAX + ")", stable);
            // exclusive: the three HR vows must not combine
            for (String otherId : ids) {
                if (!otherId.equals(ids[i]))
                    check(ids[i] + " excludes " + otherId, VowData.activate(p, "p:" + otherId) != null);
            }
        }
        // Absolute's bonuses land too
        check("Absolute: +9 attack via Physical Prime effect", VowEffects.level(p, Comp.PHYSICAL_PRIME.effectId) == 3);
        // The Absolute bonuses are read from the vow left active by the last pass of the loop.
        check("Absolute: domain sealed and RCT blocked", VowEffects.totals(p).sealedDomain && VowEffects.totals(p).noReversal);
        VowData.clear(p);
        // A tick after clearing is needed for max CE to return to 1000.
        tick(p, 2500);
        check("HR dissolved: max CE restored (" + hv.PlayerCursePowerMAX + ")", Math.abs(hv.PlayerCursePowerMAX - 1000.0) < 1e-6);
        // a player with innate HR is refused
        hv.PlayerCurseTechnique = VowNeeds.HEAVENLY_RESTRICTION;
        check("HR vow refused for innate HR player", VowData.activate(p, "p:hr_lesser") != null);
        hv.PlayerCurseTechnique = 0.0;
        check("HR binds refused in custom templates", VowData.saveTemplate(p, "", "X|HR_LESSER:0,FLEET:1") != null);

        // ---- kill-unlocked vows --------------------------------------------
        VowData.clear(p);
        // start from a clean slate: unlocks can persist on the fake player
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        // Every unlock was revoked just above, so u_toji starts locked.
        check("locked unlock vow refused", VowData.activate(p, "p:u_toji") != null);

        // a real JJC entity instance as the victim
        EntityType<?> tojiType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsucraft:fushiguro_toji"));
        // The entity is created but never spawned. It only serves as the victim of the posted
        // death event.
        check("JJC entity jujutsucraft:fushiguro_toji exists", tojiType != null);
        LivingEntity toji = null;
        if (tojiType != null && tojiType.m_20615_(level) instanceof LivingEntity le) toji = le;
        if (toji != null) {
            // only the killer is credited
            ServerPlayer bystander = fake(level, "vowforge_test_bystander");
            // The bystander gets the kill credit. p must not gain the unlock from someone else's
            // kill.
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(toji, bystander.m_269291_().m_269075_(bystander)));
            check("kill credited to the killer only",
                    VowData.unlocks(bystander).contains("kill_toji") && !VowData.unlocks(p).contains("kill_toji"));

            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(toji, p.m_269291_().m_269075_(p)));
            check("killing Toji unlocks kill_toji", VowData.unlocks(p).contains("kill_toji"));
            // The bystander's unlock is revoked so that fake player carries nothing into later
            // runs.
            VowData.revokeUnlock(bystander, "kill_toji");
        }
        // This passes only if the kill above ran. If the entity type is missing, p is still locked
        // and this check fails too.
        check("unlocked vow activates", VowData.activate(p, "p:u_toji") == null);

        // unlocks survive persistence
        CompoundTag su = p.m_20240_(new CompoundTag());
        // pu is loaded from p's tag, so unlocks must be part of the saved player data.
        ServerPlayer pu = fake(level, "vowforge_test_unl");
        pu.m_20258_(su);
        check("unlocks survive save/load", VowData.unlocks(pu).contains("kill_toji"));
        VowData.clear(p);
        check("unlocks survive vow clear", VowData.unlocks(p).contains("kill_toji"));

        // item unlock from a real JJC item, picked up by the prerequisite sweep
        Item finger = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsucraft:sukuna_finger"));
        // The air item also counts as missing, because the registry lookup can return it for an
        // unknown id.
        check("JJC item sukuna_finger exists", finger != null && finger != Items.f_41852_);
        if (finger != null) {
            // The finger is put in the inventory, then the prerequisite sweep is run directly,
            // without waiting for a tick.
            p.m_150109_().m_36054_(new ItemStack(finger));
            VowEvents.prerequisites(p);
        }
        check("carrying a finger unlocks 'finger'", VowData.unlocks(p).contains("finger"));
        p.m_150109_().m_6211_();

        // the command verbs' mechanism
        check("grant command path", VowData.grantUnlock(p, "rct", false) && VowData.unlocks(p).contains("rct"));
        check("revoke command path", VowData.revokeUnlock(p, "rct") && !VowData.unlocks(p).contains("rct"));

        // validation: every unlock target must exist (entity/item) or resolve (advancement)
        for (Unlocks.Unlock u : Unlocks.ALL.values()) {
            // Every target must resolve on this server: advancements through the server, items and
            // entities through the Forge registries. The switch expression must cover every kind,
            // so adding one means adding a case here.
            for (String t : u.targets()) {
                ResourceLocation rl = new ResourceLocation(t);
                boolean exists = switch (u.kind()) {
                    case ADVANCEMENT -> level.m_7654_().m_129889_().m_136041_(rl) != null;
                    case ITEM -> ForgeRegistries.ITEMS.containsKey(rl);
                    case KILL -> ForgeRegistries.ENTITY_TYPES.containsKey(rl);
                };
                check("unlock target exists in JJC: " + t, exists);
            }
        }
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        VowData.clear(p);

        // ---- Cursed Hunger component removed -------------------------------
        check("Cursed Hunger component gone", Comp.byName("CURSED_HUNGER") == null);
        // Checks the encoded premade specs, not just the component list, so no stale "HUNGER" text
        // survives anywhere.
        check("no hunger in any premade",
                Premades.ALL.values().stream().noneMatch(pm -> pm.spec().encode().contains("HUNGER")));
        {
            // old data with hunger in templates and actives: hunger is stripped, templates
            // that no longer balance are flagged and their active vows deactivated
            ServerPlayer mg = fake(level, "vowforge_test_mig");
            // Writes stored data by hand: version 2, templates "1" to "3", actives pointing at
            // c:1, c:2 and an outdated premade spec. nextId is 4 so new ids stay clear of the
            // stored ones.
            CompoundTag mp = new CompoundTag();
            CompoundTag mv = new CompoundTag();
            ListTag tl = new ListTag(), al = new ListTag();
            // With CURSED_HUNGER stripped, "Starved" is left with only AMPLIFIED_OUTPUT:30 and no
            // restriction, so it is flagged. "Fine" still has GLASS_BODY 40 to pay for FLEET 1.
            String[][] tpls = {
                    {"1", "Starved|CURSED_HUNGER:4,AMPLIFIED_OUTPUT:30"},   // unbalanced once stripped
                    {"2", "Fine|CURSED_HUNGER:1,GLASS_BODY:40,FLEET:1"},    // still balanced
                    {"3", "Clean|GLASS_BODY:40,FLEET:1"}};
            for (String[] t : tpls) {
                CompoundTag c2 = new CompoundTag();
                c2.m_128359_("id", t[0]);
                c2.m_128359_("spec", t[1]);
                tl.add(c2);
            }
            // The premade active is stored with an old spec. On load it must be replaced by the
            // current premade spec, which contains EXHAUSTING_CASTS.
            String[][] acts = {{"c:1", tpls[0][1]}, {"c:2", tpls[1][1]},
                    {"p:t_boogie_woogie", "Besto Friendo|BRITTLE_GUARD:6,CURSED_HUNGER:2,BLACK_FLASH_AFFINITY:10,STEADFAST:20"}};
            for (String[] a2 : acts) {
                CompoundTag c2 = new CompoundTag();
                c2.m_128359_("src", a2[0]);
                c2.m_128359_("spec", a2[1]);
                al.add(c2);
            }
            mv.m_128405_("v", 2);
            mv.m_128365_("templates", tl);
            mv.m_128365_("active", al);
            mv.m_128405_("nextId", 4);
            mp.m_128365_("vowforge", mv);
            mg.getPersistentData().m_128365_("PlayerPersisted", mp);
            mg.getPersistentData().m_128405_("vowforgeTestGrade", 7);

            // Reading the templates triggers the migration. Every check after this depends on that
            // first read.
            List<VowData.Template> mt = VowData.templates(mg);
            check("migration keeps all 3 templates", mt.size() == 3);
            check("hunger stripped from templates",
                    mt.stream().noneMatch(tpl -> tpl.spec().encode().contains("HUNGER")));
            check("unbalanced template flagged needsEdit",
                    VowData.needsEdit(mg, "1") && !VowData.needsEdit(mg, "2") && !VowData.needsEdit(mg, "3"));
            check("unbalanced active custom vow deactivated", !VowData.isActive(mg, "c:1"));
            check("still-balanced active custom vow kept", VowData.isActive(mg, "c:2"));
            check("premade active refreshed to new spec", VowData.actives(mg).stream()
                    .anyMatch(act -> act.src().equals("p:t_boogie_woogie") && act.spec().has(Comp.EXHAUSTING_CASTS)));
            // The queued notice names the template that was flagged.
            check("migration notice queued", VowData.root(mg).m_128461_("migrationNotice").contains("Starved"));
            check("flagged template can't be activated", VowData.activate(mg, "c:1") != null);
            check("editing clears the flag",
                    VowData.saveTemplate(mg, "1", "Starved|GLASS_BODY:100,AMPLIFIED_OUTPUT:30") == null
                            && !VowData.needsEdit(mg, "1"));
        }

        // ---- no vanilla / JJC / Slop UUID collisions ------------------------
        // our effects' attribute modifiers must not reuse anyone else's modifier UUIDs
        Set<String> foreign = Set.of(
                // vanilla modifier UUIDs
                "19b96e1d-5b1c-30a3-b036-ec2f1e71600c", "31c5a5cd-e7fd-308f-8c33-19b78cc1b30b",
                "3e398def-7610-3c50-ba1a-0364c03e9168", "470877c3-4f65-3ac2-8472-29fb02d1c9f2",
                "7ed73ed7-63a2-3a0e-adcf-6e804100104c", "7f8b1b7a-8610-3427-8703-4101ead8a02b",
                "88d6ac80-6225-397c-bd52-95f8ba78e5ea", "8f387506-5f3d-3ddd-96b9-2b08658abca4",
                "9c4ad7d7-4d9e-3c1e-9b9e-d55bd472a000", "a60c03e9-c5f5-30f0-8ef9-69d8099ed034",
                "d34e81b1-9f9a-3b12-b688-a8fa20ee3502", "fb2c5324-e908-36d9-a038-55e3fa9b1d9e",
                // JJC / Slop modifier UUIDs
                "4ddc0e9e-b4e3-4340-969a-c6628e3fb91d", "5b1e3c2a-7d0f-4f2e-9a8b-6c1d2e3f4a51",
                "662a6b8d-da3e-4c1c-8813-96ea6097278d",
                "a1b2c3d4-e5f6-7890-abcd-ef1234567890", "b2c3d4e5-f6a7-8901-bcde-f01234567891",
                "c3d4e5f6-a7b8-9012-cdef-0123456789ab",
                "c53df6d9-a1b6-43ce-978c-b585e521a001", "c53df6d9-a1b6-43ce-978c-b585e521a002",
                "c53df6d9-a1b6-43ce-978c-b585e521a003", "c53df6d9-a1b6-43ce-978c-b585e521a004",
                "c53df6d9-a1b6-43ce-978c-b585e521a005",
                "d04b548b-12a8-4d02-9608-b9c4185f1971");

        // Collects the modifier UUIDs of every vow effect. The same set is used further down to
        // find vow modifiers left behind after clearing.
        Set<UUID> ours = new HashSet<>();
        boolean dup = false;
        for (Comp cc : Comp.values()) {
            MobEffect eff = VowEffects.get(cc.effectId);
            check("vow effect is our own (not vanilla/JJC): " + cc,
                    eff != null && "vowforge".equals(ForgeRegistries.MOB_EFFECTS.getKey(eff).m_135827_()));
            if (eff == null) continue;
            for (AttributeModifier modifier : eff.m_19485_().values()) {
                // A UUID that is already in the set marks a collision between two of our own
                // effects.
                dup |= !ours.add(modifier.m_22209_());
                check(cc + " modifier UUID not used by JJC/Slop",
                        !foreign.contains(modifier.m_22209_().toString()));
            }
        }
        check("no UUID collisions between our own effects", !dup);

        // ---- stacking with vanilla + JJC effects ----------------------------
        VowData.clear(p);
        // Everything is measured from a state with no vows and only the external buffs added
        // below.
        p.m_21219_();
        AttributeInstance att = p.m_21051_(Attributes.f_22281_); // generic.attack_damage
        AttributeInstance hpA = p.m_21051_(Attributes.f_22276_); // generic.max_health
        att.m_22135_();
        hpA.m_22135_();

        // Strength amplifier 4 is Strength V, and Resistance amplifier 1 is Resistance II.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 4)); // vanilla Strength V
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1)); // vanilla Resistance II
        // a MULTIPLY_TOTAL max-health modifier with a fixed UUID, as Perfect Body leaves
        UUID pbId = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
        // A fixed-UUID max-health modifier of MULTIPLY_TOTAL 0.25 stays on the attribute until it
        // is removed explicitly near the end of this section.
        hpA.m_22118_(new AttributeModifier(pbId, "perfect_body_bonus", 0.25, AttributeModifier.Operation.MULTIPLY_TOTAL));
        MobEffect gifted = VowEvents.jjc("physical_gifted_effect");
        check("JJC physical_gifted_effect exists", gifted != null);
        if (gifted != null) p.m_7292_(new MobEffectInstance(gifted, 600, 4, false, false));
        // These baselines already include all external buffs. The vow stack must add exactly its
        // own share on top.
        double atkSlop = att.m_22135_();
        double hpSlop = hpA.m_22135_();

        // a max vow stack on top of those buffs
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // The tester is Limitless (no innate Heavenly Restriction), so hr_absolute may be sworn.
        p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(c0 -> c0.PlayerCurseTechnique = 2.0);
        // All three must succeed: hr_absolute plus two custom vows, three actives at Special.
        check("max vows sealed with Slop buffs", VowData.activate(p, "p:hr_absolute") == null
                && VowData.tryForge(p, "Cap|HEAVY_LIMBS:40,MARKED_PREY:100,TECHNIQUE_DAMPENER:50,SPECIAL_OUTPUT:150,HEAVY_FISTS:60") == null
                && VowData.tryForge(p, "DR|SLOW_RECOVERY:100,HEAVY_TOLL:200,NO_REVERSAL:0,HARDENED_BODY:50,GRADE1_PHYSIQUE:40") == null);
        VowEffects.refresh(p);

        // Physical Prime adds 3 attack per level. At level 3 that is 9, the same rate as level 2
        // giving +6 at the end of the run.
        double vowAtk = 9.0; // Physical Prime at level 3 from Absolute HR
        check("attack = base + Slop Strength V + JJC + Prime (" + atkSlop + " + 9 -> " + att.m_22135_() + ")",
                Math.abs(att.m_22135_() - (atkSlop + vowAtk)) < 1e-6);
        check("Slop Strength / Resistance / Physical Gifted kept", p.m_21023_(MobEffects.f_19600_)
                && p.m_21124_(MobEffects.f_19600_).m_19564_() == 4 && p.m_21023_(MobEffects.f_19606_)
                && (gifted == null || p.m_21023_(gifted)));
        // Perfect Body still on top
        check("Perfect Body modifier kept", hpA.m_22111_(pbId) != null);
        // This vow stack must leave max HP exactly where the external buffs put it, with Perfect
        // Body's ×1.25 still on top.
        check("max HP: Perfect Body still x1.25 on top of vows (" + hpSlop + " -> " + hpA.m_22135_() + ")",
                Math.abs(hpA.m_22135_() - hpSlop) < 1e-6);

        ServerPlayer vic = fake(level, "vowforge_test_vic");
        // 30 damage × the capped vow factor of 2.5 = 75.
        LivingHurtEvent dd = new LivingHurtEvent(vic, p.m_269291_().m_269075_(p), 30.0f);
        MinecraftForge.EVENT_BUS.post(dd);
        // the vow bonus is capped at +150%
        check("dealt = Slop-inclusive damage x capped vow bonus (" + dd.getAmount() + ")",
                Math.abs(dd.getAmount() - 75.0f) < 1e-3);

        // The posted event carries only the vow reduction. Vanilla Resistance is not applied to
        // it.
        LivingHurtEvent tt1 = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(tt1);
        float vowTaken = VowEffects.totals(p).takenMultiplier(false);
        check("vow DR applied alone in the hurt event (" + tt1.getAmount() + " = 10 x " + vowTaken + ")",
                Math.abs(tt1.getAmount() - 10.0f * vowTaken) < 1e-4);
        // Resistance II takes 40% off, leaving × 0.6. The combined result must fall below 4 out of
        // 10, which shows the 60% vow cap does not clamp external Resistance.
        float afterRes = tt1.getAmount() * 0.6f;
        check("total = vow factor x Slop Resistance (not clamped to 60%): " + afterRes, afterRes < 3.9999);

        // ---- cooldown cut cap ------------------------------------------------
        MobEffect cdE = VowEvents.jjc("cooldown_time");
        VowData.clear(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // Swift Recovery 50 plus Practiced Recovery 40 would cut 90%. The cap limits it to 50%, so
        // 400 ticks become 200.
        VowData.tryForge(p, "CD|GLASS_BODY:100,LIFE_TOLL:50,SWIFT_RECOVERY:50,PRACTICED_RECOVERY:40");
        if (cdE != null) {
            p.m_21195_(cdE);
            p.m_7292_(new MobEffectInstance(cdE, 400, 0)); // a base 400-tick cooldown
            check("cooldown cut capped at 50% of the JJC/Slop duration (" + p.m_21124_(cdE).m_19557_() + ")",
                    p.m_21124_(cdE).m_19557_() == 200);
        }
        VowData.clear(p);

        // ---- CE regeneration: external regen kept, vow regen capped --------
        JujutsucraftModVariables.PlayerVariables cv0 = cap(p);
        // A large max CE keeps the clamp from hiding any regen.
        cv0.PlayerCursePowerMAX = 100000.0; // room to breathe
        cv0.PlayerCursePower = 1000.0;
        tick(p, 2981);
        double s0 = cv0.PlayerCursePower;
        tick(p, 3000);
        // Regen without vows is measured over ticks 2981 to 3000. The vow run below uses the same
        // span, 3001 to 3020, so the two deltas are comparable.
        double slopDelta = cv0.PlayerCursePower - s0; // regen without vows
        VowData.tryForge(p, "Re|SPECIAL_CURSE:150,LIFE_TOLL:50,HEAVY_TOLL:200,DEEP_RESERVE:10,BOUNDLESS_RESERVE:20");
        JujutsucraftModVariables.PlayerVariables cvr = cap(p);
        cvr.PlayerCursePowerMAX = 100000.0;
        cvr.PlayerCursePower = 1000.0;
        tick(p, 3001);
        // The +50 is added after the settle tick, so it is already included in b4 and not counted
        // as regen.
        cvr.PlayerCursePower += 50;
        double b4 = cvr.PlayerCursePower;
        tick(p, 3020); // one second later
        // The vow part of regen is capped at +30 over the span. The external part measured earlier
        // must still be added in full.
        check("CE: JJC/Slop regen kept, vow regen capped at +30/s (" + b4 + " -> " + cvr.PlayerCursePower + ")",
                Math.abs((cvr.PlayerCursePower - b4) - 30.0 - slopDelta) < 1e-6);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);
        // All effects and the Perfect Body modifier are removed before the scan, so any UUID from
        // our own set still attached must have come from a vow.
        p.m_21219_();
        hpA.m_22120_(pbId);
        boolean left = false;
        for (Attribute at : new Attribute[]{Attributes.f_22281_, Attributes.f_22276_,
                Attributes.f_22279_, Attributes.f_22284_, Attributes.f_22283_, Attributes.f_22278_})
            for (AttributeModifier m1 : p.m_21051_(at).m_22122_()) left |= ours.contains(m1.m_22209_());
        check("no vow modifiers left after clearing", !left);

        // ---- grading: component ranges scale with grade ---------------------
        VowData.clear(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // At grade 1 (Grade 4), the allowed Glass Body range includes 40 but not 100.
        check("Grade 4: starter Glass/Amplified at low range accepted",
                VowData.saveTemplate(p, "", "Starter|GLASS_BODY:40,AMPLIFIED_OUTPUT:10") == null);
        check("Grade 4: Glass Body above grade max refused",
                VowData.saveTemplate(p, "", "Big|GLASS_BODY:100,AMPLIFIED_OUTPUT:10") != null);
        check("Grade 4: Grade-2 component (Iron Skin) refused",
                VowData.saveTemplate(p, "", "IS|GLASS_BODY:40,IRON_SKIN:2") != null);
        check("Grade 4: Semi-1 Physical Prime refused",
                VowData.tryForge(p, "PP|GLASS_BODY:40,LIFE_TOLL:30,PHYSICAL_PRIME:1") != null);
        // the max rises with grade and is full range at Special
        for (Comp cc : Comp.values()) {
            // Components without a magnitude have no range to scale.
            if (!cc.hasMagnitude()) continue;
            int prev = -1;
            boolean mono = true;
            // The max must never fall as the grade rises from 1 to 7, and at 7 it must equal the
            // component's full max.
            for (int gg = 1; gg <= 7; gg++) {
                int mx = Grading.maxFor(cc, gg);
                mono &= (mx >= prev);
                prev = mx;
            }
            check(cc + " max scales up with grade and is full at Special", mono && Grading.maxFor(cc, 7) == cc.max);
        }
        // Grade value 4 is Grade 2, where Iron Skin becomes available.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 4);
        check("Grade 2: Iron Skin 2 accepted", VowData.tryForge(p, "IS|GLASS_BODY:40,IRON_SKIN:2") == null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        check("Special: full range Glass 100 accepted", VowData.tryForge(p, "Big|GLASS_BODY:100,AMPLIFIED_OUTPUT:60") == null);
        // grade drop suspends the over-range vows instead of destroying them
        p.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        // At grade 2, Iron Skin is over-grade and Glass 100 is over-range. Both vows must stay
        // active but suspended after the next tick.
        tick(p, 4000);
        check("grade drop suspends over-range and over-grade vows",
                VowData.actives(p).size() == 2 && VowData.actives(p).stream()
                        .allMatch(a -> VowData.suspended(p, a.src())));
        check("suspended vows contribute nothing", VowEffects.level(p, Comp.GLASS_BODY.effectId) == 0);
        VowData.clear(p);
        // Three Glass Body 40 vows at Grade 4 together exceed the combined cap, so the total must
        // be clamped to capFor.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // the combined level cap scales with grade: three stacked Glass Body vows
        VowData.tryForge(p, "A|GLASS_BODY:40,AMPLIFIED_OUTPUT:10");
        VowData.tryForge(p, "B|GLASS_BODY:40,AMPLIFIED_OUTPUT:10");
        VowData.tryForge(p, "C|GLASS_BODY:40,AMPLIFIED_OUTPUT:10");
        VowEffects.refresh(p);
        int capG1 = Grading.capFor(Comp.GLASS_BODY, 1);
        check("combined level cap scales with grade (glass " + VowEffects.totals(p).mag(Comp.GLASS_BODY) + " <= " + capG1 + ")",
                VowEffects.totals(p).mag(Comp.GLASS_BODY) <= capG1);
        VowData.clear(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // ---- vow visibility -------------------------------------------------
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        // Limitless player with no unlocks. Vows for other techniques and locked unlock vows are
        // hidden. Grade and HR vows stay listed.
        JujutsucraftModVariables.PlayerVariables cvh = cap(p);
        cvh.PlayerCurseTechnique = 2.0; // the tester is Limitless
        List<String> vis = VowData.visiblePremades(p);
        check("Limitless vow visible to Limitless player", vis.contains("t_limitless"));
        check("other technique vows hidden", !vis.contains("t_shrine") && !vis.contains("t_projection"));
        check("locked unlock vows hidden", vis.stream().noneMatch(vid -> vid.startsWith("u_")));
        check("grade/HR vows stay listed (greyed, not hidden)",
                vis.contains("sg_heaven_earth") && vis.contains("hr_absolute"));
        // The hidden count is exactly the premades that are not visible.
        check("hidden counter matches", VowData.hiddenCount(p) == Premades.ALL.size() - vis.size() && VowData.hiddenCount(p) > 0);
        // The refusal text for a hidden vow is exactly "Unknown vow". Any change to that message
        // breaks this check.
        check("hidden vow can't be activated",
                "Unknown vow".equals(VowData.activate(p, "p:t_shrine"))
                        && "Unknown vow".equals(VowData.activate(p, "p:u_gojo")));
        VowData.grantUnlock(p, "kill_gojo", false);
        check("unlock reveals its vow", VowData.visiblePremades(p).contains("u_gojo"));
        VowData.revokeUnlock(p, "kill_gojo");
        cvh.PlayerCurseTechnique = 0.0;
        VowData.clear(p);

        // ---- creative-mode bypass -------------------------------------------
        VowData.clear(p);
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        // Grade 1 is the bottom grade, so any bypass in creative is clearly visible against it.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1); // the bottom grade
        JujutsucraftModVariables.PlayerVariables cvc = cap(p);
        cvc.PlayerCurseTechnique = 2.0;
        // survival first: full gates in force
        p.m_143403_(GameType.SURVIVAL);
        // The game mode is only read on a tick, so each mode switch is followed by one.
        tick(p, 5000);
        check("survival: not creative", !VowData.creative(p));
        // hiddenS is the survival hidden count. Returning to survival must reproduce it exactly.
        int hiddenS = VowData.hiddenCount(p);
        check("survival: some vows hidden", hiddenS > 0);

        // the game mode switch takes effect on the next tick
        p.m_143403_(GameType.CREATIVE);
        // After this tick, creative lifts the technique, unlock and grade gates, and the effective
        // grade becomes 7.
        tick(p, 5001);
        check("creative detected from server gamemode", VowData.creative(p));
        check("creative: every premade visible",
                VowData.hiddenCount(p) == 0 && VowData.visiblePremades(p).size() == Premades.ALL.size());
        check("creative: effective grade is Special", VowData.effGrade(p) == 7);
        check("creative: other-technique vow usable", VowData.activate(p, "p:t_shrine") == null);
        check("creative: locked unlock vow usable", VowData.activate(p, "p:u_gojo") == null);
        check("creative: Special-grade premade usable",
                VowData.activate(p, "p:hr_absolute") == null || VowData.actives(p).size() == 3);
        // slots follow the effective grade too: Special = 6
        check("creative: Special-grade slots (6 active)", VowData.maxVows(p) == 6
                && VowData.activate(p, "p:sg_heaven_earth") == null);
        // the bypass grants nothing persistent
        check("creative: no unlock granted by bypass", VowData.unlocks(p).isEmpty());

        // creative forge: full Special range magnitudes, still balance-checked
        VowData.clear(p);
        // In creative, custom magnitudes use the Special range, but balance and the premade-only
        // rule still apply.
        check("creative: full Special range magnitude accepted",
                VowData.saveTemplate(p, "", "BigC|GLASS_BODY:100,AMPLIFIED_OUTPUT:60") == null);
        check("creative: balance still validated", VowData.saveTemplate(p, "", "Bad|AMPLIFIED_OUTPUT:100") != null);
        // HR_LESSER is given without a magnitude, which the spec syntax accepts.
        check("creative: premade-only binds still refused in custom",
                VowData.tryForge(p, "HR|HR_LESSER,GLASS_BODY:40") != null);
        // -1.0 is the innate-HR value. Creative skips that refusal.
        cvc.PlayerCurseTechnique = VowNeeds.HEAVENLY_RESTRICTION;
        check("creative: innate-HR refusal skipped", VowData.activate(p, "p:hr_lesser") == null);
        cvc.PlayerCurseTechnique = 2.0;

        // a vow survival would refuse at this grade applies in creative
        VowData.tryForge(p, "PP|GLASS_BODY:40,LIFE_TOLL:30,PHYSICAL_PRIME:1");
        // A Semi-1 component forged at grade 1 must apply in creative and must not be suspended.
        tick(p, 5020);
        check("creative: nothing suspended", VowData.actives(p).stream().noneMatch(a -> VowData.suspended(p, a.src())));
        check("creative: Semi-1 Physical Prime applies at grade 4", VowEffects.level(p, Comp.PHYSICAL_PRIME.effectId) > 0);
        // The only template is "BigC", saved earlier in creative with a magnitude survival refuses
        // at this grade.
        String bigId = VowData.templates(p).get(0).id();
        // the creative-only list names exactly the entries survival would refuse
        check("creative: CREATIVE tag list marks bypassed entries",
                Util.m_137537_(() -> {
                    try {
                        // Net.creativeOnly is private and reached by reflection. Renaming it or
                        // changing its signature makes this check fail instead of breaking the
                        // build.
                        Method ln = Net.class.getDeclaredMethod("creativeOnly", ServerPlayer.class);
                        ln.setAccessible(true);
                        List<String> ls = (List<String>) ln.invoke(null, p);
                        return ls.contains("p:t_shrine") && ls.contains("c:" + bigId)
                                && !ls.contains("p:s_novice");
                    } catch (Exception e) {
                        // Any reflection error turns into a failed check, not an exception.
                        return false;
                    }
                }));

        // creative kills grant no persistent unlock
        EntityType<?> gojoType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsucraft", "gojo_satoru"));
        // The kill is only posted if the entity type exists. The check then expects the unlock set
        // to stay empty.
        if (gojoType != null && gojoType.m_20615_(level) instanceof LivingEntity victim) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, p.m_269291_().m_269075_(p)));
            check("creative: kills grant no persistent unlock", VowData.unlocks(p).isEmpty());
        }
        // and back to survival: everything unqualified suspends again
        p.m_143403_(GameType.SURVIVAL);
        // Back in survival, the next tick restores grade 1 and the earlier hidden count.
        tick(p, 5021);
        check("survival again: bypass off", !VowData.creative(p) && VowData.effGrade(p) == 1
                && VowData.hiddenCount(p) == hiddenS);
        // Both remaining actives exceed what survival allows at this grade, so both must be
        // suspended.
        check("survival: unqualified actives suspended", VowData.actives(p).size() == 2
                && VowData.actives(p).stream().allMatch(a -> VowData.suspended(p, a.src())));
        check("survival: suspended vows contribute nothing", VowEffects.level(p, Comp.PHYSICAL_PRIME.effectId) == 0);
        // over-grade templates are kept but flagged
        check("survival: over-grade template kept and flagged", VowData.templates(p).size() == 1 && VowData.needsEdit(p, bigId));
        // The flagged template is kept but cannot be activated until it is edited.
        check("survival: flagged template can't be activated", VowData.activate(p, "c:" + bigId) != null);
        check("survival: hidden vow refused again", "Unknown vow".equals(VowData.activate(p, "p:t_shrine")));
        // deactivate everything, then editing to a legal spec clears the flag
        while (!VowData.actives(p).isEmpty()) VowData.dissolve(p, 0, false);
        // Every active was dissolved first, because a template in use cannot be edited.
        check("survival: editing to a legal spec clears the flag",
                VowData.saveTemplate(p, bigId, "Fixed|GLASS_BODY:40,AMPLIFIED_OUTPUT:10") == null
                        && !VowData.needsEdit(p, bigId));
        VowData.clear(p);
        cvc.PlayerCurseTechnique = 0.0;
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);

        // ---- binding conditions ---------------------------------------------
        p.m_21219_();
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        p.m_21153_(p.m_21233_());
        // The tests write this state's fields directly to fake timing and surroundings.
        // VowConditions.met reads them for p.
        VowConditions.State ST = VowConditions.state(p);
        String amp = Comp.AMPLIFIED_OUTPUT.effectId;

        // A condition on its own can pay for a benefit.
        check("condition-only restriction side is valid", VowData.tryForge(p, "W|C_WOUNDED:50,AMPLIFIED_OUTPUT:20") == null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // Grade 4 allows fewer than 3 conditions. Even Special refuses 7. Two are accepted.
        check("3 conditions refused at Grade 4", VowData.saveTemplate(p, "", "Too|C_WOUNDED:50,C_ROOTED,C_STORM,AMPLIFIED_OUTPUT:10") != null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        check("7 conditions refused even at Special",
                VowData.saveTemplate(p, "", "Too|C_WOUNDED:50,C_ROOTED,C_STORM,C_DEPTHS,C_UNTOUCHED,C_FUMES:50,C_HIDDEN_STANCE,AMPLIFIED_OUTPUT:10") != null);
        check("2 conditions accepted", VowData.saveTemplate(p, "", "Two|C_WOUNDED:50,C_ROOTED,AMPLIFIED_OUTPUT:10") == null);
        check("Bond Range is pact-only", VowData.saveTemplate(p, "", "B|C_BOND_RANGE:8,AMPLIFIED_OUTPUT:10") != null);
        // The Wounded vow forged above is the active one here. The templates saved in between are
        // not active.
        VowEffects.refresh(p);

        // Wounded: the condition's own effect is always shown, the benefit only while it holds
        check("Wounded: no benefit at full HP", VowEffects.level(p, amp) == 0);
        check("condition effect itself is shown", VowEffects.level(p, Comp.C_WOUNDED.effectId) > 0);
        // 30% of max health is under the 50% Wounded threshold.
        p.m_21153_(p.m_21233_() * 0.3f);
        tick(p, 6000);
        // Amplified Output 20 shows as level 4, at 5 per level. The condition is re-checked every
        // 5 ticks, which is why the ticks are 6000 and 6005.
        check("Wounded: benefit toggles on below 50% (via 5-tick re-check)", VowEffects.level(p, amp) == 4);
        p.m_21153_(p.m_21233_());
        tick(p, 6005);
        check("Wounded: toggles off again", VowEffects.level(p, amp) == 0);
        VowData.clear(p);

        // Empty Hands toggles with the main hand
        VowData.tryForge(p, "E|C_EMPTY_HANDS,HEAVY_FISTS:30");
        // With an empty main hand the benefit is on. Holding any item turns it off at the next
        // refresh.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowEffects.refresh(p);
        check("Empty Hands on", VowEffects.level(p, Comp.HEAVY_FISTS.effectId) > 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        VowEffects.refresh(p);
        check("Empty Hands off while holding an item", VowEffects.level(p, Comp.HEAVY_FISTS.effectId) == 0);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowData.clear(p);

        // Retaliation: on after any hurt event
        long now = level.m_46467_();
        VowData.tryForge(p, "R|C_RETALIATION:4,AMPLIFIED_OUTPUT:40");
        // The last hurt is 1000 ticks back, well outside the 4-second window.
        ST.lastHurt = now - 1000; // nothing taken for a while
        VowEffects.refresh(p);
        check("Retaliation off", VowEffects.level(p, amp) == 0);
        // Even 0.01 damage counts as taking a hit.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(p, p.m_269291_().m_269264_(), 0.01f));
        VowEffects.refresh(p);
        // Amplified Output 40 shows as level 8, at 5 per level.
        check("Retaliation on after taking damage", VowEffects.level(p, amp) == 8);
        VowData.clear(p);

        // Melee Combo: 3 consecutive melee hits
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        VowData.tryForge(p, "K|C_COMBO:3,HEAVY_FISTS:20");
        // The combo counter and the last-hit time are reset so only the hits below count.
        ST.combo = 0;
        ST.lastHit = now - 1000;
        for (int i = 0; i < 2; i++) VowConditions.onHurt(zombie, p.m_269291_().m_269075_(p));
        check("Combo: 2 hits not enough", !VowConditions.met(p, VowData.actives(p).get(0).spec(), Comp.C_COMBO, 3));
        VowConditions.onHurt(zombie, p.m_269291_().m_269075_(p));
        check("Combo: 3 consecutive melee hits", VowConditions.met(p, VowData.actives(p).get(0).spec(), Comp.C_COMBO, 3));
        // 100 ticks is 5 seconds, past the 2-second combo window.
        ST.lastHit = now - 100; // the last hit was 5 s ago
        check("Combo: expires after 2 s", !VowConditions.met(p, VowData.actives(p).get(0).spec(), Comp.C_COMBO, 3));
        VowData.clear(p);

        // Exorcist vs Duelist — curses vs sorcerers
        VowSpec spec = VowSpec.decode("x|C_EXORCIST");
        ST.lastCurseFight = now - 1000;
        check("Exorcist off with no curse", !VowConditions.met(p, spec, Comp.C_EXORCIST, 0));
        // This tag marks the zombie as a curse for the Exorcist condition.
        zombie.getPersistentData().m_128379_("CursedSpirit", true);
        VowConditions.onHurt(zombie, p.m_269291_().m_269075_(p));
        check("Exorcist on after hitting a curse", VowConditions.met(p, spec, Comp.C_EXORCIST, 0));
        check("Duelist off vs a curse", !VowConditions.met(p, spec, Comp.C_DUELIST, 0)
                || ST.lastSorcererFight > now - 100);

        // Revealed: a reveal applies Weakness and Glowing
        ST.revealUntil = -1;
        check("Revealed off before reveal", !VowConditions.met(p, spec, Comp.C_REVEALED, 0));
        // reveal starts the window and applies Weakness and Glowing to p.
        VowConditions.reveal(p);
        check("Revealed on after reveal, with the Weakness/Glowing debuff window",
                VowConditions.met(p, spec, Comp.C_REVEALED, 0) && p.m_21023_(MobEffects.f_19613_) && p.m_21023_(MobEffects.f_19619_));

        // Lone Wolf
        ST.testAlone = false;
        // false forces the answer "in company". null leaves the real check, which these checks
        // expect to find p alone.
        check("Lone Wolf off with company", !VowConditions.met(p, spec, Comp.C_LONE_WOLF, 16));
        ST.testAlone = null;
        check("Lone Wolf on when alone", VowConditions.met(p, spec, Comp.C_LONE_WOLF, 16));

        // Under Siege
        ST.testEnemyDomain = true;
        // Forces an enemy domain. Reset to null right after, so the real check returns.
        check("Under Siege on", VowConditions.met(p, spec, Comp.C_UNDER_SIEGE, 0));
        ST.testEnemyDomain = null;

        // Fumes: CE below X%
        JujutsucraftModVariables.PlayerVariables cf = cap(p);
        cf.PlayerCursePowerMAX = 1000;
        cf.PlayerCursePower = 100; // 10%
        // A magnitude of 70 means "CE below 30%": 100 of 1000 (10%) is on, 900 (90%) is off.
        check("Fumes on below 30% CE", VowConditions.met(p, spec, Comp.C_FUMES, 70));
        cf.PlayerCursePower = 900; // 90%
        check("Fumes off at 90% CE", !VowConditions.met(p, spec, Comp.C_FUMES, 70));

        // Untouched / Afterglow / Rooted / Own Domain
        check("Untouched on at full HP", VowConditions.met(p, spec, Comp.C_UNTOUCHED, 0));
        // A Zone at the current time lies inside the 10-window of Afterglow.
        ST.lastZone = now;
        check("Afterglow on after the Zone", VowConditions.met(p, spec, Comp.C_AFTERGLOW, 10));
        // 40 ticks without moving is 2 seconds.
        ST.lastMoved = now - 40; // 2 s without moving
        check("Rooted on when still", VowConditions.met(p, spec, Comp.C_ROOTED, 0));
        // no active domain in the test world, so this one stays off
        check("Own Domain off without a domain", !VowConditions.met(p, spec, Comp.C_OWN_DOMAIN, 0));

        // a narrower condition is worth more points
        check("narrower Wounded gives more points", Comp.C_WOUNDED.points(80) > Comp.C_WOUNDED.points(30));
        // Narrower triggers are worth more points: Wounded at 80 beats 30, and a 2-second
        // Retaliation window beats 10.
        check("narrower Retaliation window gives more points", Comp.C_RETALIATION.points(2) > Comp.C_RETALIATION.points(10));
        // conditions are grade-gated like any other component
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        check("grade gating applies to conditions (Afterglow is Semi-1)",
                VowData.saveTemplate(p, "", "A|C_AFTERGLOW:10,AMPLIFIED_OUTPUT:10") != null);
        // At grade 1, Wounded tops out at 50. That is why the 3-condition refusal above comes from
        // the count, not the range.
        check("conditions scale: Grade 4 Wounded max 50", Grading.maxFor(Comp.C_WOUNDED, 1) == 50);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // At least 15 premades must carry a component whose name starts with "C_".
        check("conditional premades exist",
                Premades.ALL.values().stream().filter(pm -> pm.spec().conditions().stream()
                        .anyMatch(cc0 -> cc0.name().startsWith("C_"))).count() >= 15);
        VowData.clear(p);

        // ---- breaking a vow: penalty tiers ----------------------------------
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // Potency to tier: 0–19 → 1, 20 → 2, 59 → 3, 60 → 4, 200 → 5.
        check("tier boundaries", Penalty.forPotency(0).n() == 1 && Penalty.forPotency(19).n() == 1
                && Penalty.forPotency(20).n() == 2 && Penalty.forPotency(59).n() == 3
                && Penalty.forPotency(60).n() == 4 && Penalty.forPotency(200).n() == 5);

        // tier 1
        int fb = VowData.FEEDBACK_COUNT;
        VowData.activate(p, "p:s_novice");
        float hp01 = p.m_21223_();
        VowData.dissolveSrc(p, "p:s_novice", true);
        MobEffectInstance w1 = p.m_21124_(MobEffects.f_19613_);
        check("tier 1 (starter): -10% HP, Weakness I 15 s, 60 s lockout (" + hp01 + "->" + p.m_21223_() + ")",
                Math.abs((hp01 - p.m_21223_()) - p.m_21233_() * 0.10f) < 0.01
                        && w1 != null && w1.m_19564_() == 0 && w1.m_19557_() == 300
                        && VowData.lockTicksLeft(p) == 20 * 60 && !p.m_21023_(VowEffects.CE_LOCK.get()));
        // Each break adds one to FEEDBACK_COUNT and applies 10 ticks of Blindness.
        MobEffectInstance bl = p.m_21124_(MobEffects.f_19610_);
        check("break feedback: Blindness 10 ticks + shriek sound",
                bl != null && bl.m_19557_() == 10 && VowData.FEEDBACK_COUNT == fb + 1);

        // tier 5
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        VowData.activate(p, "p:hr_absolute");
        VowData.dissolveSrc(p, "p:hr_absolute", true);
        // Tier 5 lockout is 20 × 60 × 12 = 14400 ticks. Weakness amplifier 2 is Weakness III.
        check("tier 5 (Absolute HR): Sealed Technique + CE lock + Weakness III + 12 min lockout",
                p.m_21023_(VowEffects.SEALED_TECHNIQUE.get()) && p.m_21023_(VowEffects.CE_LOCK.get())
                        && p.m_21124_(MobEffects.f_19613_).m_19564_() == 2
                        && VowData.lockTicksLeft(p) == 20 * 60 * 12);
        check("tier 5 never kills", p.m_21223_() >= 1f);
        JujutsucraftModVariables.PlayerVariables cs = cap(p);
        cs.PlayerCursePowerMAX = 1000;
        cs.PlayerCursePower = 500;
        // One tick under Sealed Technique must drop CE from 500 to 0.
        tick(p, 7000);
        check("Sealed Technique holds CE at 0 (" + cs.PlayerCursePower + ")", cs.PlayerCursePower == 0);

        // tier 4: Hollowed Reserve halves max CE
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // A potency of 65 is tier 4 (60 and up).
        VowData.punish(p, 65, "test");
        check("tier 4: Hollowed Reserve (max CE -50%) + Slowness II",
                p.m_21023_(VowEffects.HOLLOWED.get()) && p.m_21124_(MobEffects.f_19597_).m_19564_() == 1);
        tick(p, 7020);
        // Hollowed halves max CE on the next tick: 1000 becomes 500.
        check("Hollowed halves max CE (" + cs.PlayerCursePowerMAX + ")", Math.abs(cs.PlayerCursePowerMAX - 500) < 1e-6);
        p.m_21219_();
        // With all effects removed, the next tick must bring back the full 1000.
        tick(p, 7040);
        check("max CE restored after the curse", Math.abs(cs.PlayerCursePowerMAX - 1000) < 1e-6);
        VowData.clear(p);

        // tier 2: CE stops regenerating
        VowData.punish(p, 25, "test");
        // A potency of 25 is tier 2, which locks CE regen.
        cs.PlayerCursePower = 300;
        tick(p, 7060);
        // The jump from 300 to 400 acts as regen. The next tick must undo it.
        cs.PlayerCursePower = 400; // regen that a working lock must erase
        tick(p, 7080);
        check("tier 2 CE lock: no regeneration (" + cs.PlayerCursePower + ")", cs.PlayerCursePower <= 300 + 1e-6);
        // hr_absolute has a higher potency than s_novice, so its penalty tier must be higher.
        check("higher potency = harsher", Penalty.forVow(Premades.get("hr_absolute").spec(), Premades.get("hr_absolute")).n()
                > Penalty.forVow(Premades.get("s_novice").spec(), Premades.get("s_novice")).n());

        // a breach plays the break feedback too
        fb = VowData.FEEDBACK_COUNT;
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // A breach goes through the same break feedback as a manual dissolve.
        VowData.tryForge(p, "U|UNARMED_OATH,AMPLIFIED_OUTPUT:30");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        VowData.breach(p, "test");
        check("breach also plays break feedback", VowData.FEEDBACK_COUNT == fb + 1 && VowData.actives(p).isEmpty());
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        tick(p, 7100);

        // ---- pacts ----------------------------------------------------------
        ServerPlayer a = fake(level, "vowforge_pact_a");
        ServerPlayer b = fake(level, "vowforge_pact_b");
        // the pact tick looks players up by UUID; register the fake players for it
        VowPacts.TEST_PLAYERS.put(a.m_20148_(), a);
        VowPacts.TEST_PLAYERS.put(b.m_20148_(), b);
        // Both pact players start at Special, with full health, at the same spot. Pact range
        // checks further down move b away and back.
        for (ServerPlayer x : new ServerPlayer[]{a, b}) {
            VowPacts.clear(x.m_20148_());
            VowData.clear(x);
            x.getPersistentData().m_128405_("vowforgeTestGrade", 7);
            x.m_6034_(0, 100, 0);
            x.m_21153_(x.m_21233_());
        }

        // a party is required
        VowPacts.TEST_PARTY = false;
        // TEST_PARTY stands in for party membership. It stays true until the end of this section.
        check("pact refused outside a party", VowPacts.propose(a, "vowforge_pact_b", "p_back_to_back", true) != null);
        VowPacts.TEST_PARTY = true;

        // propose -> pending -> decline / accept
        check("propose ok in party", VowPacts.propose(a, "vowforge_pact_b", "p_back_to_back", true) == null
                && VowPacts.incoming(b.m_20148_()).size() == 1);
        check("decline removes the offer", VowPacts.decline(b, VowPacts.incoming(b.m_20148_()).get(0).id()) == null
                && VowPacts.incoming(b.m_20148_()).isEmpty());
        // The offer is made again after the decline, and accepting binds both sides.
        VowPacts.propose(a, "vowforge_pact_b", "p_back_to_back", true);
        check("accept binds both", VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id()) == null
                && VowPacts.of(a.m_20148_()).size() == 1 && VowPacts.of(b.m_20148_()).size() == 1);

        // Back to Back: each side gets Hardened Body while the partner is near
        VowEffects.refresh(a);
        VowEffects.refresh(b);
        String hard = Comp.HARDENED_BODY.effectId;
        // Back to Back gives each partner Hardened Body at level 4 while they stay within 8 of
        // each other.
        check("pact role effect applies near partner (stacking effect) a="
                + VowEffects.level(a, hard) + " b=" + VowEffects.level(b, hard)
                + " within=" + VowPacts.partnerWithin(a, VowPacts.specs(a).isEmpty() ? null : VowPacts.specs(a).get(0), 8)
                + " specs=" + VowPacts.specs(a).size(),
                VowEffects.level(a, hard) == 4 && VowEffects.level(b, hard) == 4);
        // At 500 blocks apart the Bond Range fails, and the next refresh drops the benefit.
        b.m_6034_(500, 100, 0); // beyond Bond Range
        VowEffects.refresh(a);
        check("Bond Range: benefit off when apart", VowEffects.level(a, hard) == 0);
        b.m_6034_(0, 100, 0);

        // persistence: the pact survives a save/load round-trip
        VowPacts.Inst inst = VowPacts.of(a.m_20148_()).get(0);
        // The instance is kept in world SavedData. The round trip matches it by id and pact name.
        check("persisted in world SavedData", VowPacts.store().list.contains(inst));
        CompoundTag tag = VowPacts.store().m_7176_(new CompoundTag());
        check("save/load round-trip", VowPacts.Store.load(tag).list.stream()
                .anyMatch(i -> i.id == inst.id && i.pact.equals("p_back_to_back")));

        // timed pact: expiry ends it without penalty
        inst.until = level.m_46467_();
        // With until set to the current time, the next second() pass ends the pact without locking
        // either player.
        VowPacts.second(a);
        check("timed pact expires peacefully (no penalty)", VowPacts.of(a.m_20148_()).isEmpty()
                && VowData.lockTicksLeft(a) == 0 && VowData.lockTicksLeft(b) == 0);

        // Non-Aggression: attacking the partner is cancelled, breaks the pact, punishes the attacker
        VowPacts.propose(a, "vowforge_pact_b", "p_non_aggression", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        int fb1 = VowData.FEEDBACK_COUNT;
        // a attacks b. The cancelled attack also breaks the pact, and only a, the breaker, is
        // punished.
        LivingAttackEvent atk = new LivingAttackEvent(b, a.m_269291_().m_269075_(a), 2f);
        MinecraftForge.EVENT_BUS.post(atk);
        check("attacking a non-aggression partner is cancelled and breaks the pact",
                atk.isCanceled() && VowPacts.of(a.m_20148_()).isEmpty());
        check("the breaker (attacker) is punished, partner is not",
                VowData.lockTicksLeft(a) > 0 && VowData.lockTicksLeft(b) == 0 && VowData.FEEDBACK_COUNT == fb1 + 1);
        VowData.clear(a);
        a.m_21219_();
        a.m_21153_(a.m_21233_());

        // damage link: 30% of the ward's damage lands on the protector
        VowPacts.propose(a, "vowforge_pact_b", "p_protector", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        float ahp = a.m_21223_();
        // With Protector, the ward takes 10 × 0.7 = 7 and the protector loses the other 3.
        LivingHurtEvent hev = new LivingHurtEvent(b, b.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(hev);
        check("damage link: 30% of the ward's damage goes to the protector ("
                + hev.getAmount() + ", " + (ahp - a.m_21223_()) + ")",
                Math.abs(hev.getAmount() - 7.0f) < 0.01 && Math.abs((ahp - a.m_21223_()) - 3.0f) < 0.01);
        a.m_21153_(a.m_21233_());

        // leash: staying apart past the grace period breaks it, and the ward is punished
        b.m_6034_(100, 100, 0);
        // At 100 apart, the leash grace period starts and apartSince is set.
        VowPacts.second(b);
        VowPacts.Inst pi = VowPacts.of(b.m_20148_()).get(0);
        check("leash: grace period starts", pi.apartSince >= 0 && VowPacts.of(b.m_20148_()).size() == 1);
        // Moving apartSince 600 ticks back passes the grace period. b, the ward who strayed, is
        // the breaker.
        pi.apartSince = level.m_46467_() - VowPacts.LEASH_GRACE; // exactly at the grace limit
        VowPacts.second(b);
        check("leash: straying breaks it, the ward is the breaker",
                VowPacts.of(b.m_20148_()).isEmpty() && VowData.lockTicksLeft(b) > 0 && VowData.lockTicksLeft(a) == 0);
        b.m_6034_(0, 100, 0);
        VowData.clear(b);
        b.m_21219_();
        b.m_21153_(b.m_21233_());

        // Shared Reservoir: CE fractions equalise
        JujutsucraftModVariables.PlayerVariables ca = cap(a);
        JujutsucraftModVariables.PlayerVariables cb = cap(b);
        VowPacts.propose(a, "vowforge_pact_b", "p_shared_reservoir", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // The fractions 100% and 0% average to 50%: a ends at 50/100 and b at 100/200.
        ca.PlayerCursePowerMAX = 100; ca.PlayerCursePower = 100; // 100%
        cb.PlayerCursePowerMAX = 200; cb.PlayerCursePower = 0;   // 0%
        VowPacts.second(a);
        check("shared pool averages CE fractions (" + ca.PlayerCursePower + ", " + cb.PlayerCursePower + ")",
                Math.abs(ca.PlayerCursePower - 50) < 1e-6 && Math.abs(cb.PlayerCursePower - 100) < 1e-6);

        // CE tithe: the devotee pays 2 CE/s to the patron
        VowPacts.propose(a, "vowforge_pact_b", "p_tithe", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // at most two pacts at once
        check("pact limit 2: third refused", VowPacts.propose(a, "vowforge_pact_b", "p_war_council", true) != null);
        // With Tithe as the second pact, a third proposal was refused. Tithe is then sealed again
        // alone, so Shared Reservoir does not also move CE during the second() call below.
        VowPacts.clear(a.m_20148_());
        VowPacts.propose(a, "vowforge_pact_b", "p_tithe", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // b pays 2 CE: 10 becomes 8, and a goes from 0 to 2.
        ca.PlayerCursePower = 0; cb.PlayerCursePower = 10;
        VowPacts.second(b);
        check("CE tithe: devotee pays 2 CE/s to the patron",
                Math.abs(cb.PlayerCursePower - 8) < 1e-6 && Math.abs(ca.PlayerCursePower - 2) < 1e-6);
        VowPacts.clear(a.m_20148_());

        // revive debt: the debtor survives one death at 30% HP, the creditor pays HP, the pact ends
        VowPacts.propose(a, "vowforge_pact_b", "p_life_debt", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // The cancelled death leaves b at 30% of max HP. a pays HP, the pact ends, and a is not
        // locked.
        LivingDeathEvent de = new LivingDeathEvent(b, b.m_269291_().m_269264_());
        MinecraftForge.EVENT_BUS.post(de);
        check("revive debt: the debtor is saved once, the creditor pays HP, the pact ends",
                de.isCanceled() && Math.abs(b.m_21223_() - b.m_21233_() * 0.30f) < 0.01
                        && a.m_21223_() < a.m_21233_() && VowPacts.of(a.m_20148_()).isEmpty()
                        && VowData.lockTicksLeft(a) == 0);
        a.m_21153_(a.m_21233_());
        b.m_21153_(b.m_21233_());

        // ---- pact grade requirements and pact XP ----------------------------
        b.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        // Grade value 2 is Grade 3. Mentor is out of reach for b but still shown.
        check("greyed: a Grade 3 student can't be the Mentor",
                VowPacts.requirement(b, Pacts.get("p_mentor"), true) != null
                        && VowPacts.visible(b, Pacts.get("p_mentor")));
        String mentP = VowPacts.propose(a, "vowforge_pact_b", "p_mentor", true);
        check("mentor proposal ok: " + mentP, mentP == null);
        // Stops here because the next line indexes the incoming list, which would be empty.
        if (mentP != null) throw new IllegalStateException("mentor proposal refused: " + mentP);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        PlayerXpEvent.XpChange xe = new PlayerXpEvent.XpChange(b, 100);
        MinecraftForge.EVENT_BUS.post(xe);
        check("0.9.0 mentor XP no longer touches vanilla XP (" + xe.getAmount() + ")", xe.getAmount() == 100);
        JujutsucraftModVariables.PlayerVariables vb = cap(b);
        JujutsucraftModVariables.PlayerVariables va = cap(a);
        double fb0 = vb.PlayerFame;
        double fa0 = va.PlayerFame;
        // pendingFame and the fame already raised by 100 mimic what the kill reward leaves before
        // jjcKill runs.
        PactXp.pendingFame = 100.0;
        vb.PlayerFame = fb0 + 100.0;
        PactXp.jjcKill(b, Component.m_237113_("[MVP]Exorcised. Gained \u00a7l100\u00a7r Reputation."), false);
        // The student gains 100 × 1.3 = 130, and the mentor gets half of the 30 bonus, which is
        // 15.
        check("combat XP: student +30% on a JJC kill (" + (vb.PlayerFame - fb0) + ")",
                Math.abs(vb.PlayerFame - fb0 - 130.0) < 1e-6);
        check("combat XP: mentor gets half the bonus (" + (va.PlayerFame - fa0) + ")",
                Math.abs(va.PlayerFame - fa0 - 15.0) < 1e-6);
        check("combat XP message: " + PactXp.lastLine,
                PactXp.lastLine.equals("[MVP]Exorcised. Gained \u00a7l130\u00a7r Reputation.\u00a7d (+30 from Pact bonus)\u00a7r"));
        check("mentor told about the share: " + PactXp.lastPartnerLine,
                PactXp.lastPartnerLine.equals("[Vow Forge] +15 Combat XP from Pact bonus (Mentor and Student: vowforge_pact_b's gain)"));
        double f1 = vb.PlayerFame;
        vb.PlayerFame = f1 + 2.0;
        // The aberration line rewards 2 and the 30% bonus makes it 2.6. The text is rewritten to
        // show "+0.6 from Pact bonus".
        PactXp.slopReward(b, Component.m_237113_("Aberration defeated. +2 Experience."), true, false);
        check("Slop aberration line: " + PactXp.lastLine,
                PactXp.lastLine.equals("Aberration defeated. +2.6 Experience (+0.6 from Pact bonus).")
                        && Math.abs(vb.PlayerFame - f1 - 2.6) < 1e-6);
        VowPacts.propose(a, "vowforge_pact_b", "p_sparring", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        double f2 = vb.PlayerFame;
        PactXp.pendingFame = 40.0;
        vb.PlayerFame = f2 + 40.0;
        PactXp.jjcKill(b, Component.m_237113_("[MVP]x Fear of your existence has intensified by \u00a7l40\u00a7r."),
                false);
        // With both pacts, 40 grows by 30% (12) and 15% (6), giving 58.
        check("stacked pacts: +30% and +15% (" + (vb.PlayerFame - f2) + ")",
                Math.abs(vb.PlayerFame - f2 - 58.0) < 1e-6);
        check("stacked message: " + PactXp.lastLine,
                PactXp.lastLine.equals("[MVP]x Fear of your existence has intensified by \u00a7l58\u00a7r.\u00a7d (+18 from Pact bonuses: Mentor and Student +12, Sparring Contract +6)\u00a7r"));
        double fa3 = va.PlayerFame;
        double fb3 = vb.PlayerFame;
        PactXp.pendingFame = 20.0;
        va.PlayerFame = fa3 + 20.0;
        PactXp.jjcKill(a, Component.m_237113_("Gained \u00a7l20\u00a7r Reputation."), false);
        // a's kill of 20: Sparring pays a 15%, which is 3, for a total of 23. b gets half of that
        // 3, which is 1.5. The Mentor pact adds nothing for the mentor's own kill.
        check("symmetric Sparring pays the mentor's own kills, Mentor pact doesn't (" + (va.PlayerFame - fa3) + ", "
                        + (vb.PlayerFame - fb3) + ")",
                Math.abs(va.PlayerFame - fa3 - 23.0) < 1e-6 && Math.abs(vb.PlayerFame - fb3 - 1.5) < 1e-6
                        && PactXp.lastLine.endsWith("(+3 from Pact bonus)\u00a7r"));
        // At 500 apart, no pact bonus applies and fame is left untouched.
        b.m_6034_(500, 100, 0);
        double f4 = vb.PlayerFame;
        check("no pact bonus when apart",
                PactXp.parts(b, 100.0).isEmpty() && PactXp.award(b, 100.0, false).isEmpty() && vb.PlayerFame == f4);
        b.m_6034_(0, 100, 0);
        // A creative partner gets no share. b still gains 10 × 0.45 = 4.5 from both pacts.
        a.getPersistentData().m_128379_("vowforgeTestCreative", true);
        double fa5 = va.PlayerFame;
        double fb5 = vb.PlayerFame;
        PactXp.award(b, 10.0, false);
        check("creative partner gets no share, student still does",
                va.PlayerFame == fa5 && Math.abs(vb.PlayerFame - fb5 - 4.5) < 1e-6);
        a.getPersistentData().m_128473_("vowforgeTestCreative");
        check("fmt: 12 / 2.5 / 0.3",
                PactXp.fmt(12.0).equals("12") && PactXp.fmt(2.5).equals("2.5") && PactXp.fmt(0.3).equals("0.3"));
        // Only Sparring is removed. The Mentor pact stays and is dissolved further down by its id.
        VowPacts.of(a.m_20148_()).stream().filter(i -> i.pact.equals("p_sparring")).findFirst()
                .ifPresent(VowPacts::remove);
        vb.PlayerFame = fb0;
        va.PlayerFame = fa0;
        // b is moved away so the mentor's grade boost cannot lift b past the gate being tested.
        b.m_6034_(500, 100, 0);
        b.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        boolean spar = VowPacts.requirement(b, Pacts.get("p_sparring"), true) == null;
        boolean cls = VowPacts.requirement(b, Pacts.get("p_classmates"), true) != null;
        b.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        cls &= VowPacts.requirement(b, Pacts.get("p_classmates"), true) == null;
        check("pact gate = declared grade (Sparring at Grade 4, Classmates at Grade 3)", spar && cls);
        b.m_6034_(0, 100, 0);
        b.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        // Near the mentor, the student counts as one grade higher: 2 becomes 3.
        check("grade boost: student counts one grade higher near the mentor", VowData.realGrade(b) == 3);
        b.m_6034_(500, 100, 0);
        check("grade boost off when apart", VowData.realGrade(b) == 2);
        b.m_6034_(0, 100, 0);
        b.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        int fb2 = VowData.FEEDBACK_COUNT;
        int mid = VowPacts.of(a.m_20148_()).get(0).id;
        check("manual dissolve: the dissolver is punished",
                VowPacts.dissolve(b, mid) == null && VowData.lockTicksLeft(b) > 0 && VowData.lockTicksLeft(a) == 0
                        && VowData.FEEDBACK_COUNT == fb2 + 1);
        VowData.clear(b);
        b.m_21219_();
        b.m_21153_(b.m_21233_());

        // Bounty: the hunter deals more to the mark
        VowPacts.propose(a, "vowforge_pact_b", "p_bounty", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // The hunter hits the mark for 10 × 1.4 = 14. The mark's own Hardened Body takes 10% off,
        // giving 12.6.
        LivingHurtEvent bh = new LivingHurtEvent(b, a.m_269291_().m_269075_(a), 10.0f);
        MinecraftForge.EVENT_BUS.post(bh);
        check("bounty: hunter deals +40% to the mark (" + bh.getAmount() + "; the Mark's own -10% Hardened Body stacks)",
                Math.abs(bh.getAmount() - 12.599999f) < 0.05f);
        VowPacts.clear(a.m_20148_());
        b.m_21153_(b.m_21233_());

        // XP level fee on sealing
        b.f_36078_ = 0;
        // With both sides at 0, the fee cannot be paid and nothing is sealed. With b at 5, sealing
        // leaves b at 3 and a at 2.
        a.f_36078_ = 0;
        VowPacts.propose(a, "vowforge_pact_b", "p_overtime", true);
        check("XP fee: refused if the payer can't pay",
                VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id()) != null
                        && VowPacts.of(a.m_20148_()).isEmpty());
        b.f_36078_ = 5;
        VowPacts.propose(a, "vowforge_pact_b", "p_overtime", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        check("XP fee paid on sealing (" + b.f_36078_ + ", " + a.f_36078_ + ")", b.f_36078_ == 3 && a.f_36078_ == 2);
        VowPacts.clear(a.m_20148_());

        // pact visibility
        Pacts.Pact tojiPact = Pacts.get("p_toji_contract");
        // a starts with no unlocks, so the unlock pact is hidden.
        for (String u : new ArrayList<>(VowData.unlocks(a))) VowData.revokeUnlock(a, u);
        check("unlock pact hidden until unlocked",
                !VowPacts.visible(a, tojiPact)
                        && VowPacts.propose(a, "vowforge_pact_b", "p_toji_contract", true) != null);
        check("technique pact hidden for other techniques",
                !VowPacts.visible(a, Pacts.get("p_strongest_pupil")) || VowData.technique(a) == 2);
        VowData.grantUnlock(a, "kill_toji", false);
        check("unlock reveals the pact", VowPacts.visible(a, tojiPact));
        VowData.revokeUnlock(a, "kill_toji");
        VowPacts.TEST_PARTY = false;
        // The creative flag lifts both the visibility gate and the party requirement.
        a.getPersistentData().m_128379_("vowforgeTestCreative", true);
        check("creative bypass: hidden pact, no party needed",
                VowPacts.visible(a, tojiPact) && VowPacts.propose(a, "vowforge_pact_b", "p_toji_contract", true) == null);
        a.getPersistentData().m_128473_("vowforgeTestCreative");
        check("catalogue size >= 30", Pacts.ALL.size() >= 30);
        for (ServerPlayer x : new ServerPlayer[]{a, b}) {
            VowPacts.clear(x.m_20148_());
            VowData.clear(x);
            x.m_21219_();
        }
        // Test hooks are reset so later sections see real party and player lookups.
        VowPacts.TEST_PARTY = false;
        VowPacts.TEST_PLAYERS.clear();

        // ---- enhancement: training points spent on one vow ------------------
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // The progression values are saved here and restored at the end of the section. Training
        // of 400 with the others at 0 gives exactly 400 TP.
        CompoundTag sd = PlayerProgression.data(p);
        int oT = sd.m_128451_("training");
        int oS = sd.m_128451_("spent");
        int oE = sd.m_128451_("earned");
        int oL = sd.m_128451_("legacy");
        sd.m_128405_("earned", 0);
        sd.m_128405_("legacy", 0);
        sd.m_128405_("spent", 0);
        sd.m_128405_("training", 400);
        check("TP read from Slop PlayerProgression.points (" + VowEnhance.tp(p) + ")", VowEnhance.tp(p) == 400);
        VowData.revokeUnlock(p, "domain");
        p.getPersistentData().m_128405_("vowforgeTestGrade", 6);
        check("enhancement needs Special Grade",
                VowEnhance.requirement(p) != null && VowEnhance.requirement(p).contains("Special"));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // At Special Grade, the domain unlock revoked above is still required.
        check("enhancement needs the extra late unlock (Domain Expansion mastery)", VowEnhance.requirement(p) != null);
        VowData.grantUnlock(p, "domain", false);
        check("eligible at Special Grade + domain", VowEnhance.requirement(p) == null);
        String fe = VowData.tryForge(p, "E|GLASS_BODY:50,AMPLIFIED_OUTPUT:20");
        String fa = VowData.activate(p, "p:s_novice");
        check("enhance setup: forge " + fe + " / activate " + fa,
                fe == null && fa == null && VowData.actives(p).size() == 2);
        if (VowData.actives(p).size() < 2) throw new IllegalStateException("enhance setup failed: " + fe + " / " + fa);
        // The first active vow is the one enhanced. The second is used for the one-vow rule.
        String esrc = VowData.actives(p).get(0).src();
        int amp0 = VowEffects.level(p, Comp.AMPLIFIED_OUTPUT.effectId);
        int gl0 = VowEffects.level(p, Comp.GLASS_BODY.effectId);
        // Level costs are 50, 100 and 200, so TP falls 400 → 350 → 250 → 50. Level 4 costs 350,
        // which is more than the 50 left.
        check("level 1 costs 50 TP",
                VowEnhance.enhance(p, esrc) == null && VowEnhance.level(p) == 1 && VowEnhance.tp(p) == 350
                        && VowEnhance.spent(p) == 50L);
        check("level 2 costs 100 TP", VowEnhance.enhance(p, esrc) == null && VowEnhance.tp(p) == 250);
        check("level 3 costs 200 TP",
                VowEnhance.enhance(p, esrc) == null && VowEnhance.tp(p) == 50 && VowEnhance.level(p) == 3);
        check("can't afford level 4 (350)", VowEnhance.enhance(p, esrc) != null && VowEnhance.level(p) == 3);
        int amp3 = VowEffects.level(p, Comp.AMPLIFIED_OUTPUT.effectId);
        int gl3 = VowEffects.level(p, Comp.GLASS_BODY.effectId);
        check("benefits AND restrictions scale up (amp " + amp0 + "->" + amp3 + ", glass " + gl0 + "->" + gl3 + ")",
                amp3 > amp0 && gl3 > gl0);
        String other1 = VowData.actives(p).get(1).src();
        check("only one vow can be enhanced", VowEnhance.enhance(p, other1) != null);
        // Wiping an enhancement adds one to LOST and refunds nothing, so TP stays at 50.
        int lost = VowEnhance.LOST;
        VowData.dissolveSrc(p, esrc, true);
        check("dissolve wipes all levels, no refund",
                VowEnhance.src(p).isEmpty() && VowEnhance.level(p) == 0 && VowEnhance.tp(p) == 50
                        && VowEnhance.LOST == lost + 1);
        check("other vow unaffected", VowData.isActive(p, other1));
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // In creative, enhancing is free, so 12 levels leave TP at 50.
        p.getPersistentData().m_128379_("vowforgeTestCreative", true);
        String fu = VowData.tryForge(p, "U|UNARMED_OATH,AMPLIFIED_OUTPUT:10");
        if (VowData.actives(p).isEmpty()) throw new IllegalStateException("enhance setup U failed: " + fu);
        String us = VowData.actives(p).get(0).src();
        for (int i = 0; i < 12; i++) VowEnhance.enhance(p, us);
        check("creative: enhancing is free (TP unchanged " + VowEnhance.tp(p) + ")",
                VowEnhance.level(p) == 12 && VowEnhance.tp(p) == 50);
        p.getPersistentData().m_128473_("vowforgeTestCreative");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        // The base potency is read before the breach removes the vow.
        int basePot = VowData.potency(VowData.actives(p).get(0)) + 10;
        VowData.breach(p, "test");
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        check("broken enhanced vow: enhancement lost", VowEnhance.src(p).isEmpty());
        // Twelve enhancement levels must raise the break tier by at least 2 and apply that tier's
        // effect.
        int boostedN = Penalty.forPotency(Enhance.breakPotency(basePot, 12)).n();
        check("broken enhanced vow (+12) uses a level-boosted tier (base T" + Penalty.forPotency(basePot).n() + " -> T"
                        + boostedN + ")",
                boostedN >= Penalty.forPotency(basePot).n() + 2 && (boostedN == 5
                        ? p.m_21023_(VowEffects.SEALED_TECHNIQUE.get())
                        : boostedN == 4 ? p.m_21023_(VowEffects.HOLLOWED.get())
                        : p.m_21023_(VowEffects.CE_LOCK.get())));
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        VowData.activate(p, "p:s_novice");
        // 1000 training points cover one level, so the starter can be enhanced.
        sd.m_128405_("training", 1000);
        VowEnhance.enhance(p, "p:s_novice");
        check("enhanced the starter", VowEnhance.level(p) == 1);
        VowEnhance.second(p);
        check("not suspended: kept", VowEnhance.level(p) == 1);
        // an absurd stored level must still give bounded effects
        CompoundTag et = VowData.root(p).m_128469_("enh");
        et.m_128405_("lvl", 1000000);
        VowData.root(p).m_128365_("enh", et);
        VowEffects.refresh(p);
        boolean finite = true;
        for (int lv1 : VowEffects.levelsOn(p).values()) {
            if (lv1 < 0 || lv1 > Enhance.MAX_LEVEL_AMP) finite = false;
        }
        Totals tt2 = VowEffects.totals(p);
        check("level 1,000,000: effects clamped, multipliers finite",
                finite && Float.isFinite(tt2.dealtMultiplier(false)) && Float.isFinite(tt2.takenMultiplier(false))
                        && p.m_21233_() > 0.0f && Float.isFinite(p.m_21233_()));
        // The cost is capped at 2,000,000,000 instead of growing with the level.
        check("cost at huge level saturates", Enhance.cost(1000000000) == Enhance.MAX_COST);
        VowData.dissolveSrc(p, "p:s_novice", false);
        check("deactivation without penalty still wipes it", VowEnhance.src(p).isEmpty());
        VowData.revokeUnlock(p, "domain");
        // Restores the progression values saved at the start of this section.
        sd.m_128405_("training", oT);
        sd.m_128405_("spent", oS);
        sd.m_128405_("earned", oE);
        sd.m_128405_("legacy", oL);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        tick(p, 7200);

        // ---- seal / break FX --------------------------------------------------
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // Sealing adds one to FX_SENT, and a penalised dissolve adds another.
        int f0 = Net.FX_SENT;
        VowData.activate(p, "p:s_novice");
        check("seal sends a pulse FX", Net.FX_SENT == f0 + 1);
        VowData.dissolveSrc(p, "p:s_novice", true);
        check("break/dissolve sends a break FX", Net.FX_SENT == f0 + 2);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());

        // ---- notices and effect display ---------------------------------------
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // The day time is saved and set to 1000 (daytime), so Nightbound does not hold. It is
        // restored at the end of this section.
        long oldTime = level.m_46468_();
        level.m_8615_(1000L);
        int n0 = Net.NOTICES;
        check("1.0.0 conditional vow forged", VowData.tryForge(p, "Night|NIGHTBOUND:0,SEALED_DOMAIN:0,FLEET:1") == null);
        check("1.0.0 seal sends a SEALED notice (" + Net.LAST_NOTICE + ")",
                Net.NOTICES > n0 && Net.LAST_NOTICE.startsWith(Net.N_SEALED + ":"));
        tick(p, 20000);
        tick(p, 20005);
        MobEffectInstance sd1 = p.m_21124_(VowEffects.get("vow_sealed_domain"));
        MobEffectInstance nb = p.m_21124_(VowEffects.get("vow_nightbound"));
        MobEffectInstance sum = p.m_21124_(VowEffects.BINDING_VOWS.get());
        check("1.0.0 component effects are infinite and ambient",
                sd1 != null && sd1.m_267577_() && sd1.m_19571_() && sd1.m_19575_());
        // An inactive condition's effect stays applied but hides its icon.
        check("1.0.0 inactive condition stays applied but hides its icon", nb != null && !nb.m_19575_());
        check("1.0.0 Binding Vows summary effect present (amp " + (sum == null ? -1 : sum.m_19564_()) + ")",
                sum != null && sum.m_267577_() && sum.m_19564_() == 0);
        // APPLY_CALLS must not change over idle ticks, so effects are not re-applied every tick.
        int ap0 = VowEffects.APPLY_CALLS;
        for (int t = 20010; t < 20200; t += 5) tick(p, t);
        check("1.0.0 no re-apply while nothing changes (" + (VowEffects.APPLY_CALLS - ap0) + " applies)",
                VowEffects.APPLY_CALLS == ap0);
        // At time 15000 it is night. Nightbound now holds, and only one or two effects may be
        // re-applied.
        level.m_8615_(15000L);
        for (int t = 20200; t < 20230; t += 5) tick(p, t);
        nb = p.m_21124_(VowEffects.get("vow_nightbound"));
        check("1.0.0 condition icon shows once it holds", nb != null && nb.m_19575_() && nb.m_267577_());
        check("1.0.0 only the changed effect was re-applied (" + (VowEffects.APPLY_CALLS - ap0) + ")",
                VowEffects.APPLY_CALLS - ap0 >= 1 && VowEffects.APPLY_CALLS - ap0 <= 2);
        check("1.0.0 second vow raises the summary level", VowData.activate(p, "p:s_novice") == null);
        for (int t = 20230; t < 20250; t += 5) tick(p, t);
        sum = p.m_21124_(VowEffects.BINDING_VOWS.get());
        // The summary amplifier is the number of vows held minus one: 2 vows give 1.
        check("1.0.0 summary amplifier = vows held - 1 (" + (sum == null ? -1 : sum.m_19564_()) + ")",
                sum != null && sum.m_19564_() == 1);
        n0 = Net.NOTICES;
        check("1.0.0 refused save is an error notice",
                VowData.saveTemplate(p, "", "Greedy|NIGHTBOUND:0,AMPLIFIED_OUTPUT:100") != null
                        && Net.LAST_NOTICE.startsWith(Net.N_ERROR + ":"));
        check("1.0.0 accepted save is a SAVED notice",
                VowData.saveTemplate(p, "", "Kept|SEALED_DOMAIN:0,FLEET:1") == null && Net.LAST_NOTICE.startsWith(Net.N_SAVED + ":"));
        String tid100 = VowData.templates(p).get(0).id();
        check("1.0.0 delete gives feedback",
                VowData.deleteTemplate(p, tid100) == null && Net.LAST_NOTICE.startsWith(Net.N_DELETED + ":"));
        VowData.clear(p);
        check("1.0.0 clear removes the summary", !p.m_21023_(VowEffects.BINDING_VOWS.get()));
        level.m_8615_(oldTime);
        p.m_21219_();
        p.m_21153_(p.m_21233_());

        // ---- further sections; a failure in one doesn't stop the rest ---------
        try {
            // Each later section runs in its own try block. A throw is recorded in fails and the
            // remaining sections still run.
            v110(level, log);
        } catch (Throwable e) {
            fails.add("1.1.0 section exception: " + e);
            VowForge.LOG.error("selftest 1.1.0", e);
        } finally {
            // The section may change game rules, so the baseline is restored even after a throw.
            rules110(level, false, 0, false, false, true, 0, false, false);
        }
        try {
            v110b(level, log);
        } catch (Throwable e) {
            fails.add("1.1.0b section exception: " + e);
            VowForge.LOG.error("selftest 1.1.0b", e);
        } finally {
            rules110(level, false, 0, false, false, true, 0, false, false);
        }
        try {
            v090(level, p, log);
        } catch (Throwable e) {
            fails.add("0.9.0 section exception: " + e);
            VowForge.LOG.error("selftest 0.9.0", e);
        }
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        try {
            v091(level, p, log);
        } catch (Throwable e) {
            fails.add("0.9.1 section exception: " + e);
            VowForge.LOG.error("selftest 0.9.1", e);
        }
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // bench returns a line starting with "BENCH", which is logged and checked.
        String br = bench(level, 20, 400);
        log.accept(br);
        check("bench ran: " + br, br.startsWith("BENCH"));
        // The remaining stacking checks run with stack caps on at scale 100 and with unique
        // conditions and restrictions on.
        rules110(level, true, 100, true, true, true, 0, false, false);

        // ---- vow effects stack with vanilla potion effects --------------------
        VowData.clear(p);
        p.m_21219_();
        AttributeInstance atk1 = p.m_21051_(Attributes.f_22281_);
        double atkBase = atk1.m_22135_();
        // Strength II adds 6, and Physical Prime 2 adds another 6.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1));
        check("Strength-vow accepted", VowData.tryForge(p, "S|GLASS_BODY:100,PHYSICAL_PRIME:2") == null);
        check("Physical Prime II stacks with Strength II (" + atkBase + " -> " + atk1.m_22135_() + ")",
                Math.abs(atk1.m_22135_() - (atkBase + 6.0 + 6.0)) < 1e-6);
        check("external Strength II kept",
                p.m_21023_(MobEffects.f_19600_) && p.m_21124_(MobEffects.f_19600_).m_19564_() == 1);
        VowData.dissolve(p, 0, false);
        check("after dissolve only Strength II remains (" + atk1.m_22135_() + ")",
                Math.abs(atk1.m_22135_() - (atkBase + 6.0)) < 1e-6 && p.m_21023_(MobEffects.f_19600_));
        VowData.clear(p);
        AttributeInstance spd = p.m_21051_(Attributes.f_22279_);
        double spdBase = spd.m_22115_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
        VowData.tryForge(p, "F|GLASS_BODY:100,FLEET:1");
        double expectSpd = spdBase * 1.2 * 1.2;
        check("Fleet I stacks with Speed I (" + spd.m_22135_() + " vs " + expectSpd + ")",
                Math.abs(spd.m_22135_() - expectSpd) < 1e-6);
        VowData.dissolve(p, 0, false);
        check("after dissolve Speed I only", Math.abs(spd.m_22135_() - spdBase * 1.2) < 1e-6);
        VowData.clear(p);
        p.m_21219_();
        AttributeInstance mh = p.m_21051_(Attributes.f_22276_);
        double mh0 = mh.m_22135_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 600, 0));
        VowData.tryForge(p, "V|GLASS_BODY:100,VITALITY:50");
        check("Vitality 50% stacks with Health Boost I (" + mh.m_22135_() + ")",
                Math.abs(mh.m_22135_() - (mh0 + 4.0) * 1.5) < 1e-6);
        VowData.dissolve(p, 0, false);
        check("after dissolve Health Boost only (" + mh.m_22135_() + ")", Math.abs(mh.m_22135_() - (mh0 + 4.0)) < 1e-6);
        VowData.clear(p);
        p.m_21219_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 0));
        VowData.tryForge(p, "H|LIFE_TOLL:50,HARDENED_BODY:30");
        LivingHurtEvent hr = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(hr);
        check("Hardened Body applies alongside Resistance (" + hr.getAmount() + ")",
                Math.abs(hr.getAmount() - 7.0f) < 1e-4 && p.m_21023_(MobEffects.f_19606_));
        p.m_21219_();
        VowEffects.refresh(p);
        // After all effects are removed from outside, a refresh alone must restore the vow effect.
        check("milk-style removal: refresh re-applies vow effect", p.m_21023_(VowEffects.get("vow_hardened_body")));
        VowEffects.clearAll(p);
        check("clearAll removes vow effects", VowEffects.levelsOn(p).isEmpty());
        p.m_21219_();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowData.clear(p);
        tick(p, 100);
        check("no vow effects left after clearing", VowEffects.levelsOn(p).isEmpty());
        p.m_21051_(Attributes.f_22276_);
    }

    /**
     * Sets the eight vow game rules in parameter order: stack caps, cap scale, unique conditions,
     * unique restrictions, break timer, harshness, permanent breaks, death breaks.
     */
    private static void rules110(ServerLevel l, boolean caps, int scale, boolean uc, boolean ur, boolean timer,
            int harsh, boolean perm, boolean death) {
        GameRules g = l.m_46469_();
        MinecraftServer srv = l.m_7654_();
        g.m_46170_(VowGameRules.STACK_CAPS).m_46246_(caps, srv);
        g.m_46170_(VowGameRules.STACK_CAP_SCALE).m_151489_(scale, srv);
        g.m_46170_(VowGameRules.UNIQUE_CONDITIONS).m_46246_(uc, srv);
        g.m_46170_(VowGameRules.UNIQUE_RESTRICTIONS).m_46246_(ur, srv);
        g.m_46170_(VowGameRules.BREAK_TIMER).m_46246_(timer, srv);
        g.m_46170_(VowGameRules.HARSHNESS).m_151489_(harsh, srv);
        g.m_46170_(VowGameRules.BREAK_PERMANENT).m_46246_(perm, srv);
        g.m_46170_(VowGameRules.DEATH_BREAKS).m_46246_(death, srv);
    }

    // Runs rule checks on a fake player in a live level. Its own finally block sets back the config
    // limits it changes (and the GLOBAL_LIMITS rule); the other game rules it changes are reset by
    // the caller's finally block.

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
        // The list holds the vows already taken and the second argument is the candidate. Two maxed
        // copies already fill the 2x cap, so every point of the third copy is dead. With one copy
        // held (checked just below) the candidate only reaches the cap and loses nothing.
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
        // Turning the break timer off clears the lock set by the dissolve check above, so Seal can
        // be forged again at once.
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
                        c.encoding == CompK.PCT ? m / 5 : m);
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
            Totals limited = Totals.fromLevels(big);
            // A 70% reduction leaves a taken multiplier of 0.30.
            check("110 toml damageReductionMax=70 ("
                            + limited.damageTakenPct + ", x" + limited.takenMultiplier() + ")",
                    limited.damageTakenPct == -70 && Math.abs(limited.takenMultiplier() - 0.30f) < 1e-4);
            check("110 toml ceRefundMax=40", limited.ceSpendPct == -40);
            check("110 toml cooldownCutMax=30 ("
                            + limited.cooldownCutPct + ", limits " + Totals.limitsList() + ")",
                    limited.cooldownCutPct == 30);
            // A dealt bonus of 200 gives a multiplier of 3.0.
            check("110 toml damageDealtMax=200 ("
                            + limited.damageDealtPct + ", limits " + Totals.limitsList() + ")",
                    limited.damageDealtPct == 200 && Math.abs(limited.dealtMultiplier(false) - 3.0f) < 1e-4);
            check("110 toml maxHpLossFloor=40", limited.healthPct == -40);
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
            // refund entry, and index 0 is the on flag (see the list checked right after the
            // finally block below).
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
            // These defaults must match the list checked right after this finally block.
            VowConfig.LIM_DR.set(Totals.MAX_REDUCTION);
            VowConfig.LIM_REFUND.set(Totals.MAX_REFUND);
            VowConfig.LIM_CD_CUT.set(Totals.MAX_CD_CUT);
            VowConfig.LIM_DEALT.set(Totals.MAX_DEALT);
            VowConfig.LIM_HP_LOSS.set(Totals.MAX_HP_LOSS);
            VowConfig.LIM_CD_PEN.set(Totals.MAX_CD_PENALTY);
            settleLimits(true, Totals.MAX_REDUCTION, Totals.MAX_REFUND, Totals.MAX_CD_CUT,
                    Totals.MAX_DEALT, Totals.MAX_HP_LOSS, Totals.MAX_CD_PENALTY);
            g.m_46170_(VowGameRules.GLOBAL_LIMITS).m_46246_(true, srv);
            VowGameRules.applyLimits(p);
        }
        check("110 limits restored to defaults", Totals.limitsList()
                .equals(List.of(1, Totals.MAX_REDUCTION, Totals.MAX_REFUND, Totals.MAX_CD_CUT,
                        Totals.MAX_DEALT, Totals.MAX_HP_LOSS, Totals.MAX_CD_PENALTY)));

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
        // Two maxed copies of every stack-capped % stat reach the 2x cap.
        List<String> short2x = new ArrayList<>();
        for (Comp c : Comp.values()) {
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
        // A second Life Toll past -60% max HP is dead —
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

    // In-game self-test: a structured assertion suite, each assertion reported
    // through check(what, ok).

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
        VowConditions.state(p).lastReveal -= VowConditions.REVEAL_COOLDOWN;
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
                cap.size() == VowLog.CAP && cap.get(VowLog.CAP - 1).text().equals("spam 129")
                        && cap.get(0).text().equals("spam 30"));
        check("log: no syncs after closing", VowLog.SYNCS == s0 + 3);
        // Either storage location counts, so the check holds whichever root the log is written
        // under.
        check("log: persisted in the player's PERSISTED_NBT",
                p.getPersistentData().m_128469_("PlayerPersisted")
                        .m_128469_("vowforge").m_128437_("log", 10).size() == VowLog.CAP
                || VowData.root(p).m_128437_("log", 10).size() == VowLog.CAP);
        VowLog.clear(p); VowData.clear(p);

    }

    // Self-test for the vow features. Each check records a label and a boolean, and the labels carry
    // the observed values so a failure shows what was measured.

    /**
     * Runs the Rika covenant, shadow sovereign, spirit sovereign and awareness vow checks on fake
     * players. It ends with vows cleared and technique 0, so later tests start from a blank
     * player.
     */
    private void v110b(ServerLevel level, Consumer<String> log) {
        ServerPlayer p = fake(level, "vowforge_test_110b");
        unshield(p);
        VowData.clear(p);
        CompoundTag pd = p.getPersistentData();
        var cv = cap(p);
        rules110(level, true, 100, true, true, false, 0, false, false);
        cv.PlayerCurseTechnique = 5; // Rika

        // --- Rika's covenant: Grade 1 requirement ---
        pd.m_128405_("vowforgeTestGrade", 5); // below Sealed Domain's Grade 1
        // Grade 5 must be refused and grade 6 accepted, which pins the threshold between the two
        // values.
        check("rika covenant grade-locked below Grade 1 (Sealed Domain is Grade 1)",
                VowData.activate(p, "p:t_rikas_covenant") != null);
        pd.m_128405_("vowforgeTestGrade", 6); // Grade 1
        var er = VowData.activate(p, "p:t_rikas_covenant");
        check("rika covenant activates at Grade 1 for Yuta (" + er + ")", er == null);
        VowEffects.refresh(p);
        check("rika covenant effects shown", p.m_21023_(VowEffects.get(Comp.T_COVENANT.effectId))
                && p.m_21023_(VowEffects.get(Comp.T_RIKA_SEAL.effectId)));
        check("rika covenant seals the domain", VowEffects.totals(p).sealedDomain);

        // Copy pass, beam seal and regen 8/6/4/2/0.
        int cp0 = RikaCovenant.COPY_PASSES;
        check("covenant: copy passes without Rika",
                RikaCovenant.rikaPresent(false, p) && RikaCovenant.COPY_PASSES == cp0 + 1);
        ServerPlayer q = fake(level, "vowforge_test_110b_q");
        VowData.clear(q);
        // Without the covenant, the first argument alone decides the result, so both values are
        // checked.
        check("no covenant: copy still needs Rika",
                !RikaCovenant.rikaPresent(false, q) && RikaCovenant.rikaPresent(true, q));
        int bs0 = RikaCovenant.BEAMS_SEALED;
        // The skill is set non-zero first so the check can see the seal reset it to 0.
        pd.m_128347_("skill", 515);
        TechniquePureLoveProcedure.execute(level, p);
        check("Pure Love sealed (skill " + pd.m_128459_("skill") + ")",
                pd.m_128459_("skill") == 0 && RikaCovenant.BEAMS_SEALED == bs0 + 1);

        // Regen drops by 2 per copy and stops at 0: 3 copies give 2, and 10 copies give 0, not a
        // negative value.
        check("covenant regen 8/6/4/2/0", RikaCovenant.regen(0) == 8 && RikaCovenant.regen(1) == 6
                && RikaCovenant.regen(2) == 4 && RikaCovenant.regen(3) == 2 && RikaCovenant.regen(4) == 0
                && RikaCovenant.regen(10) == 0);
        p.m_150109_().m_6211_();
        check("covenant regen with no copies = 8", RikaCovenant.regen(p) == 8);
        // The duplicate 201 must be counted once: two distinct copies give 8 - 2*2 = 4 regen.
        for (double sk : new double[]{201, 202, 201}) { // two distinct copies plus a duplicate
            var st = new ItemStack(JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get());
            st.m_41784_().m_128347_("skill", sk);
            p.m_150109_().m_36054_(st);
        }
        check("covenant counts distinct copies (" + RikaCovenant.copiesHeld(p) + ")",
                RikaCovenant.copiesHeld(p) == 2 && RikaCovenant.regen(p) == 4);
        // The inventory is emptied again so these copies do not leak into later sections.
        p.m_150109_().m_6211_();
        check("no covenant: no regen", RikaCovenant.regen(q) == 0);

        // 9999 matches no technique, so activation must fail.
        cv.PlayerCurseTechnique = 9999;
        VowData.clear(p);
        check("rika covenant refused for other technique", VowData.activate(p, "p:t_rikas_covenant") != null);
        log.accept("rika covenant: copy passes " + RikaCovenant.COPY_PASSES + ", beams sealed "
                + RikaCovenant.BEAMS_SEALED);

        // --- Shadow sovereign ---
        VowData.clear(p);
        pd.m_128405_("vowforgeTestGrade", 7); // Special grade
        check("shadow sovereign refused for non-Ten-Shadows", VowData.activate(p, "p:t_shadow_sovereign") != null);
        cv.PlayerCurseTechnique = 6; // Ten Shadows
        var es = VowData.activate(p, "p:t_shadow_sovereign");
        check("shadow sovereign activates for Ten Shadows (" + es + ")", es == null);
        VowEffects.refresh(p);

        BiFunction<String, Boolean, LivingEntity> spawn = (id, tame) -> {
            var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsucraft", id));
            var e1 = type.m_20615_(level);
            if (e1 instanceof LivingEntity le) {
                le.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
                if (le instanceof Mob m) m.m_21557_(true);
                // Owner and ritual flags, set before and again after joining the world.
                le.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
                le.getPersistentData().m_128379_("Ambush", !tame);
                level.m_7967_(le);
                le.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
                le.getPersistentData().m_128379_("Ambush", !tame);
                return le;
            }
            return null;
        };
        LivingEntity dog = spawn.apply("divine_dog_white", true);   // tame
        LivingEntity wild = spawn.apply("divine_dog_black", false); // ritual
        LivingEntity maho = spawn.apply("eight_handled_sword_divergent_sila_divine_general_mahoraga", true);
        // The finally block discards every spawned shikigami even when a check throws.
        try {
            check("shikigami spawned", dog != null && wild != null && maho != null);
            // Clear the effects the checks look for, so only this vow's buffs count.
            for (LivingEntity e : List.of(dog, wild, maho)) {
                for (var ef : List.of(MobEffects.f_19600_, MobEffects.f_19596_, MobEffects.f_19606_))
                    e.m_21195_(ef);
            }
            // Generous pool first so the control ticks can never CE-lapse.
            cv.PlayerCursePower = 1000;
            p.m_143403_(GameType.SURVIVAL);
            ShadowSovereign.second(p);
            // Expected spend is 3 for the tamed dog plus 10 for Mahoraga, 13 in all. The Ambush
            // dog is not buffed and costs nothing.
            double spent = 1000 - cv.PlayerCursePower;

            // Effect amplifiers count from 0, so Strength III is amplifier 2.
            var sb = dog.m_21124_(MobEffects.f_19600_);
            check("tamed shikigami: Strength III/Speed/Resistance at Special",
                    sb != null && sb.m_19564_() == 2
                            && dog.m_21023_(MobEffects.f_19596_) && dog.m_21023_(MobEffects.f_19606_));
            check("ritual (Ambush) shikigami not buffed", !wild.m_21023_(MobEffects.f_19600_));
            var mb = maho.m_21124_(MobEffects.f_19600_);
            check("tamed Mahoraga: Strength II only", mb != null && mb.m_19564_() == 1
                    && !maho.m_21023_(MobEffects.f_19596_) && !maho.m_21023_(MobEffects.f_19606_));
            check("upkeep 3 + 10 CE (" + spent + ")", spent == 13);

            // Grade scaling and mahoraga-Semi-1-only.
            check("grade scaling: Grade 4 Strength I, Grade 2 II + Resistance, Semi-1 Mahoraga II",
                    ShadowSovereign.strength(1, 1) == 0 && ShadowSovereign.strength(1, 4) == 1
                            && ShadowSovereign.resistance(1, 4) && !ShadowSovereign.resistance(1, 3)
                            && ShadowSovereign.strength(2, 4) == 0 && ShadowSovereign.strength(2, 5) == 1);

            // Someone else's shikigami is ignored.
            var o = fake(level, "vowforge_test_110b_o");
            // The owner is switched to another player for one tick and restored afterwards, so the
            // later checks still use our dog.
            dog.getPersistentData().m_128359_("OWNER_UUID", o.m_20149_());
            dog.m_21195_(MobEffects.f_19600_);
            ShadowSovereign.second(p);
            check("someone else's shikigami not buffed", !dog.m_21023_(MobEffects.f_19600_));
            dog.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());

            // Short on CE: only what can be paid is buffed.
            cv.PlayerCursePower = 5;
            // Strength is stripped first so the check sees only what this second paid for.
            dog.m_21195_(MobEffects.f_19600_);
            maho.m_21195_(MobEffects.f_19600_);
            ShadowSovereign.second(p); // pays the dog (3), not mahoraga (10 > 2 left)
            check("short on CE: Mahoraga unbuffed, dog paid (CE " + cv.PlayerCursePower
                            + ", maho " + maho.m_21023_(MobEffects.f_19600_)
                            + ", dog " + dog.m_21023_(MobEffects.f_19600_) + ")",
                    !maho.m_21023_(MobEffects.f_19600_) && dog.m_21023_(MobEffects.f_19600_)
                            && cv.PlayerCursePower == 2);

            // Death backlash: buffed shikigami only, mahoraga last.
            cv.PlayerCursePower = 1000;
            ShadowSovereign.second(p); // re-buff everything
            // Full health, no effects and no shield give a clean baseline for measuring the
            // backlash damage and Weakness.
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            unshield(p);
            int bl0 = ShadowSovereign.BACKLASHES;
            dog.m_6074_();
            float lost = p.m_21233_() - p.m_21223_();
            var w = p.m_21124_(MobEffects.f_19613_);
            // With max health 20, a 10% backlash removes 2.0, and anything from 1.4 to 2.6 passes
            // the 0.6 tolerance.
            check("buffed shikigami death: 10% backlash + Weakness I (" + lost + ")",
                    ShadowSovereign.BACKLASHES == bl0 + 1 && Math.abs(lost - p.m_21233_() * 0.10F) < 0.6F
                            && w != null && w.m_19564_() == 0);
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            unshield(p);
            maho.m_6074_();
            lost = p.m_21233_() - p.m_21223_();
            w = p.m_21124_(MobEffects.f_19613_);
            check("buffed Mahoraga death: 30% backlash + Weakness II + Slowness (" + lost + ")",
                    ShadowSovereign.BACKLASHES == bl0 + 2 && Math.abs(lost - p.m_21233_() * 0.30F) < 0.6F
                            && w != null && w.m_19564_() == 1 && p.m_21023_(MobEffects.f_19597_));
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            unshield(p);
            // This dog was never buffed because Ambush is true, so BACKLASHES must stay at bl0 +
            // 2.
            wild.m_6074_(); // unbuffed ritual shikigami
            check("unbuffed shikigami death: no backlash",
                    ShadowSovereign.BACKLASHES == bl0 + 2 && p.m_21223_() == p.m_21233_());
        } finally {
            // Arrays.asList accepts the null entries that the null check then skips.
            for (var e : Arrays.asList(dog, wild, maho))
                if (e != null) e.m_146870_();
        }
        log.accept("shadow sovereign: buffed " + ShadowSovereign.BUFFED + ", backlashes " + ShadowSovereign.BACKLASHES);

        // --- Spirit sovereign: CSM only, deployed only ---
        VowData.clear(p);
        pd.m_128405_("vowforgeTestGrade", 7);
        cv.PlayerCurseTechnique = 6; // Ten Shadows — wrong technique
        check("spirit sovereign refused for non-CSM (Ten Shadows)", VowData.activate(p, "p:t_spirit_sovereign") != null);
        cv.PlayerCurseTechnique = 18; // Cursed Spirit Manipulation
        cv.syncPlayerVariables(p);
        var esp = VowData.activate(p, "p:t_spirit_sovereign");
        check("spirit sovereign activates for CSM (" + esp + ")", esp == null);
        VowEffects.refresh(p);

        BiFunction<String, Boolean, LivingEntity> csm = (owner, deployed) -> {
            var z1 = EntityType.f_20501_.m_20615_(level);
            z1.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
            z1.m_21557_(true);
            z1.m_20225_(true);
            level.m_7967_(z1);
            z1.getPersistentData().m_128379_("CSM_DEPLOYED", deployed);
            z1.getPersistentData().m_128359_("JSLOP_CSM_OWNER", owner);
            return z1;
        };
        var so = fake(level, "vowforge_test_110c_o");
        LivingEntity sp1 = csm.apply(p.m_20149_(), true);   // deployed, ours
        LivingEntity sp2 = csm.apply(p.m_20149_(), true);   // second
        LivingEntity foreign = csm.apply(so.m_20149_(), true); // someone else's
        LivingEntity stored = csm.apply(p.m_20149_(), false);  // not out
        try {
            // Base values are read before any buff so the checks can work in percentages. For
            // example, 20 HP at +40% gives 28.
            double hp0 = sp1.m_21233_();
            double dmg0 = sp1.m_21133_(Attributes.f_22281_);
            double spd0 = sp1.m_21133_(Attributes.f_22279_);
            cv.PlayerCursePower = 1000;
            p.m_143403_(GameType.SURVIVAL);
            SpiritSovereign.second(p);
            double spent = 1000 - cv.PlayerCursePower;

            // Special: +40 % HP and damage, +20 % speed.
            check("deployed spirit at Special: HP +40%, damage +40%, speed +20% (" + sp1.m_21233_()
                            + "/" + hp0 + ")",
                    Math.abs(sp1.m_21233_() - hp0 * 1.4) < 0.001
                            && Math.abs(sp1.m_21133_(Attributes.f_22281_) - dmg0 * 1.4) < 0.001
                            && Math.abs(sp1.m_21133_(Attributes.f_22279_) - spd0 * 1.2) < 0.0001
                            && SpiritSovereign.buffed(sp2));
            // Two of our deployed spirits at 2 CE each make 4. The foreign and stored spirits cost
            // nothing.
            check("upkeep 2 CE per deployed spirit (" + spent + ")", spent == 4);
            check("another player's spirit not buffed", !SpiritSovereign.buffed(foreign));
            check("non-deployed (stored) spirit not buffed", !SpiritSovereign.buffed(stored));
            check("grade scaling: Grade 4 +10/+10/+5, Grade 1 +25/+25/+12.5, Special +40/+40/+20",
                    SpiritSovereign.hpPct(1) == 10 && SpiritSovereign.dmgPct(1) == 10
                            && SpiritSovereign.speedPct(1) == 5 && SpiritSovereign.hpPct(4) == 25
                            && SpiritSovereign.speedPct(4) == 12.5 && SpiritSovereign.hpPct(7) == 40
                            && SpiritSovereign.speedPct(7) == 20);

            // Re-applying does not stack: max health unchanged.
            SpiritSovereign.second(p);
            // If the buff stacked, max health would reach hp0 * 1.96 instead of hp0 * 1.4.
            check("re-applying does not stack (" + sp1.m_21233_() + ")",
                    Math.abs(sp1.m_21233_() - hp0 * 1.4) < 0.001);

            // Out of CE: 3 CE pays one spirit (2); the other lapses.
            cv.PlayerCursePower = 3;
            level.m_7654_().m_129785_().forEach(l -> {});
            // Backdate each spirit's last upkeep so it is owed now.
            for (int i = 0; i < 2; i++) {
                long t0 = level.m_46467_();
                // vf_sps_at holds the game time of the last upkeep. Moving it 40 ticks back makes
                // both spirits owed in the same second.
                sp1.getPersistentData().m_128356_("vf_sps_at", t0 - 40);
                sp2.getPersistentData().m_128356_("vf_sps_at", t0 - 40);
            }
            SpiritSovereign.second(p);
            // Which spirit gets paid is not fixed, so the check counts buffed spirits. Paying one
            // of them leaves 3 - 2 = 1 CE.
            int nb = (SpiritSovereign.buffed(sp1) ? 1 : 0) + (SpiritSovereign.buffed(sp2) ? 1 : 0);
            check("short on CE: one spirit paid, the unpaid one loses its buffs (CE "
                            + cv.PlayerCursePower + ", buffed " + nb + ")",
                    nb == 1 && cv.PlayerCursePower == 1);
            LivingEntity unpaid = SpiritSovereign.buffed(sp1) ? sp2 : sp1;
            // Max health shrinks back to the base value, and current health must not be left above
            // it.
            check("lapsed spirit back to base HP, health clamped ("
                            + unpaid.m_21233_() + ", " + unpaid.m_21223_() + ")",
                    Math.abs(unpaid.m_21233_() - hp0) < 0.001
                            && unpaid.m_21223_() <= unpaid.m_21233_());

            // Re-buff both for the backlash tests.
            cv.PlayerCursePower = 1000;
            SpiritSovereign.second(p);

            // Death backlash: 5% + Weakness I + Mining Fatigue, buffed only.
            p.m_21153_(p.m_21233_()); p.m_21219_();
            unshield(p);
            int sbl0 = SpiritSovereign.BACKLASHES;
            sp1.m_6074_();
            float slost = p.m_21233_() - p.m_21223_();
            check("buffed spirit death: 5% backlash + Weakness I + Mining Fatigue (" + slost + ")",
                    SpiritSovereign.BACKLASHES == sbl0 + 1
                            && Math.abs(slost - p.m_21233_() * 0.05F) < 0.6F
                            && p.m_21023_(MobEffects.f_19613_) && p.m_21023_(MobEffects.f_19599_));
            p.m_21153_(p.m_21233_()); p.m_21219_();
            unshield(p);
            foreign.m_6074_(); // not ours: no backlash
            check("unbuffed spirit death: no backlash",
                    SpiritSovereign.BACKLASHES == sbl0 + 1 && p.m_21223_() == p.m_21233_());
            // Discarding is not a death, so the counter must stay where it was.
            sp2.m_146870_(); // recalled (removed, not dead): no backlash
            check("recalled (discarded) spirit: no backlash", SpiritSovereign.BACKLASHES == sbl0 + 1);

            // Vow off: buffs strip on the next second.
            LivingEntity sp3 = csm.apply(p.m_20149_(), true);
            VowEffects.refresh(p);
            SpiritSovereign.second(p);
            boolean b3 = SpiritSovereign.buffed(sp3);
            // Clearing the vow alone is not enough. The refresh and forgetTotals keep second()
            // from acting on totals from before the clear.
            VowData.clear(p);
            VowEffects.refresh(p);
            VowEffects.forgetTotals(p);
            SpiritSovereign.second(p);
            check("vow dissolved: live spirit loses buffs (" + b3 + " -> " + SpiritSovereign.buffed(sp3) + ")",
                    b3 && !SpiritSovereign.buffed(sp3) && Math.abs(sp3.m_21233_() - hp0) < 0.001);
            sp3.m_146870_();
        } finally {
            for (var e : Arrays.asList(sp1, sp2, foreign, stored))
                if (e != null) e.m_146870_();
        }
        log.accept("spirit sovereign: buffed " + SpiritSovereign.BUFFED
                + ", stripped " + SpiritSovereign.STRIPPED + ", backlashes " + SpiritSovereign.BACKLASHES);

        VowData.clear(p);
        cv.PlayerCurseTechnique = 0;

        // --- Awareness vow ---
        p.m_21153_(p.m_21233_());
        p.m_21219_();
        // Spotted at 50 and Unseen Blade at 50 give the 0.5 and 1.5 multipliers checked below.
        String eb = VowData.tryForge(p, "Blade|SPOTTED:50,UNSEEN_BLADE:50");
        check("sneak vow forged (" + eb + ")", eb == null);
        VowEffects.refresh(p);
        Totals t = VowEffects.totals(p);

        var z = EntityType.f_20501_.m_20615_(level);
        z.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        z.m_21557_(true);
        level.m_7967_(z);
        try {
            int sh0 = Awareness.SNEAK_HITS;
            // dealt is called twice in this check, so SNEAK_HITS must rise by 2.
            check("sneak hit +50% (" + Awareness.dealt(p, z, t) + ")",
                    Math.abs(Awareness.dealt(p, z, t) - 1.5F) < 0.0001 && Awareness.SNEAK_HITS == sh0 + 2);

            // From Behind holds while nobody is around — and still breaks
            // once an enemy is actually aware of you.
            check("From Behind holds while nobody is aware", !Awareness.anyAware(p));
            p.f_19802_ = 0; z.f_19802_ = 0; // no invulnerability frames
            z.m_6469_(p.m_269291_().m_269075_(p), 1.0F); // hit -> it becomes aware of me
            z.m_6710_(null); // drop the target: the hit alone keeps it aware
            check("hit target is aware: Spotted -50% (" + Awareness.dealt(p, z, t) + ")",
                    Math.abs(Awareness.dealt(p, z, t) - 0.5F) < 0.0001);
            check("From Behind broken by an aware enemy", Awareness.anyAware(p));

            // Crouching, turning invisible or moving out of sight must not
            // re-grant the bonus.
            p.m_20260_(true);
            p.m_6842_(true);
            z.m_6034_(p.m_20185_(), p.m_20186_() + 40, p.m_20189_());
            check("exploit: crouch/invisible/out of sight does not re-trigger the bonus",
                    Math.abs(Awareness.dealt(p, z, t) - 0.5F) < 0.0001);
            p.m_20260_(false);
            p.m_6842_(false);
            z.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());

            // Awareness lasts 10 s after the last combat.
            String key = p.m_20149_();
            // The compound fetched here may be a fresh tag that is not attached to the entity, so
            // it is written back with m_128365_ each time.
            CompoundTag tag = z.getPersistentData().m_128469_("vf_aware");
            // At 20 ticks per second, 200 ticks is 10 s. Setting it 180 ticks back gives 9 s,
            // inside the window.
            tag.m_128356_(key, level.m_46467_() - Awareness.WINDOW + 20); // combat 9 s ago
            z.getPersistentData().m_128365_("vf_aware", tag);
            check("still aware 9 s after combat", Awareness.dealt(p, z, t) < 1.0F);

            // Past 10 s it is clear again.
            tag.m_128356_(key, level.m_46467_() - Awareness.WINDOW - 1);
            z.getPersistentData().m_128365_("vf_aware", tag);
            check("10 s with no combat: sneak bonus returns (" + Awareness.dealt(p, z, t)
                            + ", target " + z.m_5448_() + ", tag " + z.getPersistentData().m_128469_("vf_aware")
                            + " now " + level.m_46467_() + ")",
                    Math.abs(Awareness.dealt(p, z, t) - 1.5F) < 0.0001);

            // Awareness sources: being hit or targeted makes any enemy aware.
            z.m_6710_(p);
            z.m_6710_(null); // targeting once is enough
            check("being targeted makes it aware", Awareness.aware(z, p));
            // The awareness record is removed between sources so each check tests one source
            // alone.
            z.getPersistentData().m_128473_("vf_aware");
            unshield(p);
            // The shield is removed so this hit actually lands on the player.
            p.m_6469_(z.m_269291_().m_269333_(z), 1.0F);
            check("taking damage from it makes it aware (" + p.m_21223_() + ")", Awareness.aware(z, p));
            z.getPersistentData().m_128473_("vf_aware");
            z.m_6710_(p);
            check("a mob targeting you is aware", Awareness.aware(z, p));
        } finally {
            // Always discard the zombie and restore health, even when a check fails.
            z.m_146870_();
            p.m_21153_(p.m_21233_());
        }

        // Both test players are left without vows.
        VowData.clear(p);
        VowData.clear(q);
        cv.PlayerCurseTechnique = 0;
    }

    // Pushing a non-player gives no extra rolls and no multiplier.
    private static boolean pushNonPlayer(ServerLevel level) {
        var z = EntityType.f_20501_.m_20615_(level);
        VowBlackFlash.push(z);
        boolean ok = VowBlackFlash.extraRolls() == 0 && VowBlackFlash.multiplier() == 1.0;
        VowBlackFlash.pop();
        return ok;
    }

    // Runs scripted checks on vow slots, conditions, limit breaks and their effects against a test player.

    /**
     * Sections run in order on one fake player and share its persistent data, effects, health and
     * CE. That is why each section first clears vows, effects and health, and why reordering
     * sections can change results. Every check records its own pass or fail.
     */
    private void v090(ServerLevel level, ServerPlayer fake, Consumer<String> log) {
        CompoundTag pd = fake.getPersistentData();
        JujutsucraftModVariables.PlayerVariables c = cap(fake);

        // ---- vow slots by grade ----
        ServerPlayer dummy = fake(level, "vowforge_test_target9");
        VowData.clear(dummy);
        VowData.clear(fake);
        fake.m_21219_();
        // Grade 0 is read as grade 1 through Math.max(1, g), so want[0] is never used and an
        // ungraded player gets the Grade 4 count of 3.
        int[] want = {3, 3, 3, 4, 4, 5, 5, 6}; // index = grade (0..7)
        boolean ladder = true;
        for (int g = 0; g <= 7; g++) {
            // The grade under test is read from this key. Setting it again is what changes maxVows
            // on the next call.
            pd.m_128405_("vowforgeTestGrade", g);
            ladder &= VowData.maxVows(fake) == want[Math.max(1, g)];
        }
        check("vow slot ladder 3/3/4/4/5/5/6 (Grade 4..Special)", ladder);
        check("side/condition slots: Grade 4 = 4/4/2, Special = 6/6/6",
                Grading.sideSlots(1) == 4 && Grading.condSlots(1) == 2
                        && Grading.sideSlots(7) == 6 && Grading.condSlots(7) == 6);
        pd.m_128405_("vowforgeTestGrade", 7);
        int ok6 = 0;
        for (int i = 0; i < 6; i++) {
            // The name and the FLEET and IRON_SKIN parts vary with i, so no two of the six spec
            // strings are alike.
            if (VowData.tryForge(fake, "S" + i + "|SEALED_DOMAIN:0,FLEET:" + (i % 3 + 1)
                    + (i >= 3 ? ",IRON_SKIN:2" : "")) == null) ok6++;
        }
        check("Special Grade holds 6 vows (got " + ok6 + ")",
                ok6 == 6 && VowData.actives(fake).size() == 6);
        String seventh = VowData.tryForge(fake, "S7|SEALED_DOMAIN:0,FLEET:1,IRON_SKIN:4");
        // Refusal returns a message carrying the used/limit count. Success returns null, here and
        // for saveTemplate and activate.
        check("7th vow refused (" + seventh + ")",
                seventh != null && seventh.contains("6/6"));

        // ---- over-limit save survives a grade demotion ----
        pd.m_128405_("vowforgeTestGrade", 1);
        // The grade drops to Grade 4 with six vows forged. Invalidating and ticking forces a
        // recompute, after which all six must still be held.
        VowData.invalidate(fake);
        tick(fake, 7000); // recompute drops...
        check("over-limit save kept after losing grade (6 at Grade 4)",
                VowData.actives(fake).size() == 6); // ...but the forge survives
        VowData.clear(fake);

        // ---- restriction / condition caps by grade ----
        // Grade 4: 4 sides, 2 conditions. Five restrictions refused...
        String r5 = "R5|GLASS_BODY:20,LIFE_TOLL:10,HEAVY_TOLL:20,BLOOD_PRICE:1,"
                + "LEADEN_STEP:1,AMPLIFIED_OUTPUT:10";
        // A non-null result means refused.
        check("5 restrictions refused at Grade 4", VowData.saveTemplate(fake, "", r5) != null);
        pd.m_128405_("vowforgeTestGrade", 3); // Semi-Grade 2
        String c3 = VowData.saveTemplate(fake, "", "C3|C_WOUNDED:30,C_DEPTHS,"
                + "C_EMPTY_HANDS,AMPLIFIED_OUTPUT:5");
        check("3 conditions accepted at Semi-Grade 2 (" + c3 + ")", c3 == null);
        pd.m_128405_("vowforgeTestGrade", 7); // Special
        check("5 restrictions accepted at Special", VowData.saveTemplate(fake, "", r5) == null);
        check("6 benefits accepted at Special", VowData.saveTemplate(fake, "",
                "B6|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,BLOOD_PRICE:6,FLEET:1,"
                        + "SPRING_STEP:1,IRON_SKIN:2,DEEP_RESERVE:1,STEADFAST:20,SWIFT_RECOVERY:10") == null);
        VowData.clear(fake);

        VowConditions.State ST = VowConditions.state(fake);
        long now = level.m_46467_();
        VowSpec any = VowSpec.decode("x|GLASS_BODY:20,AMPLIFIED_OUTPUT:5");
        BiFunction<Comp, Integer, Boolean> met =
                (cc, m) -> VowConditions.met(fake, any, cc, m);

        // ---- C_SHIKIGAMI / C_MISSION / C_SURROUNDED ----
        ST.testSummon = true;
        check("Shadow Bond: summon out", met.apply(Comp.C_SHIKIGAMI, 0));
        ST.testSummon = false;
        check("Shadow Bond: no summon", !met.apply(Comp.C_SHIKIGAMI, 0));
        ST.testSummon = null;
        ST.testMission = true;
        check("On Assignment: mission instance", met.apply(Comp.C_MISSION, 0));
        ST.testMission = null;
        check("On Assignment: overworld is not a mission", !met.apply(Comp.C_MISSION, 0));
        ST.testHostiles = 3;
        // Three hostiles meet a threshold of 3 but not 4, so the rule is "at least".
        check("Surrounded: 3 >= 3", met.apply(Comp.C_SURROUNDED, 3) && !met.apply(Comp.C_SURROUNDED, 4));
        ST.testHostiles = null;
        // real count through the cached scan
        ST.hostAt = -10000L;
        int hn = VowConditions.hostiles(fake);
        check("Surrounded: real scan matches live count (" + hn + ")",
                met.apply(Comp.C_SURROUNDED, hn) && !met.apply(Comp.C_SURROUNDED, hn + 1)
                        && ST.hostVal == hn);
        // 99 is not the live count, so met(50) can only pass if the cached value is answered
        // without a rescan.
        ST.hostVal = 99; // cache hit must answer without rescanning
        check("Surrounded: scan result is cached", met.apply(Comp.C_SURROUNDED, 50));
        ST.hostAt = -10000L;
        ST.hostVal = 0;

        // ---- Domain Afterimage ----
        ST.domainClosedAt = now - 100L;
        ST.lastOwnDomain = now - 101L;
        check("Domain Afterimage: 5 s after close (10 s window)",
                met.apply(Comp.C_POST_DOMAIN, 10) && !met.apply(Comp.C_POST_DOMAIN, 4));

        // ---- Black Flash taken ----
        ST.blackFlashTakenAt = now;
        check("Receiving End: just took a Black Flash", met.apply(Comp.C_BLACK_FLASH_TAKEN, 10));
        ST.blackFlashTakenAt = -10000L;

        // ---- Brimming threshold at the proc ----
        c.PlayerCursePowerMAX = 1000;
        c.PlayerCursePower = 900;
        // 900 / 1000 is 90%. It meets an 80 threshold but not a 90 one, so equality is not enough.
        check("Brimming: 90% > 80%", met.apply(Comp.C_BRIMMING, 80) && !met.apply(Comp.C_BRIMMING, 90));

        // ---- time-of-day gate (Magic Hour) ----
        check("Magic Hour: dusk/dawn only",
                VowConditions.twilight(12500) && VowConditions.twilight(23000)
                        && !VowConditions.twilight(6000));

        // ---- throttled scanners: start from a fresh state ----
        VowConditions.forget(fake);
        ST = VowConditions.state(fake);
        for (int i = 0; i < 3; i++) {
            VowConditions.onHurt(dummy, fake.m_269291_().m_269075_(fake)); // real melee events
            // Pulling chainLast back 5 ticks after each hit keeps the hits spaced as real ones
            // would be. The check accepts C_CHAIN only when its answer matches whether the last
            // hit is within 40 ticks.
            ST.chainLast -= 5; // age the gaps so the window keeps accumulating
        }
        check("Relentless Chain: 3 hits on one target",
                ST.chainCount >= 3 && met.apply(Comp.C_CHAIN, 3) == ((level.m_46467_() - ST.chainLast) <= 40));
        check("Opening Gambit: first hit after calm", met.apply(Comp.C_FIRST_STRIKE, 5));
        check("Hellbound / Void-Touched false in the overworld",
                !met.apply(Comp.C_NETHER, 0) && !met.apply(Comp.C_END, 0));
        fake.m_20254_(5);
        check("Kindled: burning", met.apply(Comp.C_BURNING, 0));
        fake.m_20095_();
        fake.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0)); // POISON (non-vow)
        check("Poisoned Resolve: harmful non-vow effect", met.apply(Comp.C_AFFLICTED, 0));
        fake.m_21219_();
        // vow penalties such as CE Lock must NOT count as "affliction"
        check("Poisoned Resolve: vow penalties don't count",
                Util.m_137537_(() -> {
                    fake.m_7292_(new MobEffectInstance(VowEffects.CE_LOCK.get(), 100, 0));
                    boolean r = !met.apply(Comp.C_AFFLICTED, 0);
                    fake.m_21219_();
                    return r;
                }));

        // ---- every conditional premade seals at Special Grade ----
        int cond = 0, condOk = 0;
        for (Premades.Premade pm : Premades.ALL.values()) {
            // Only "c_" premades that are not exclusive are counted.
            if (!pm.id().startsWith("c_") || pm.exclusive()) continue;
            cond++;
            // Clearing before each activation keeps earlier premades from filling the slots and
            // refusing later ones.
            VowData.clear(fake);
            if (VowData.activate(fake, "p:" + pm.id()) == null) condOk++;
            else log.accept("  cond premade refused: " + pm.id() + " " + VowData.activate(fake, "p:" + pm.id()));
        }
        // The lower bound of 30 stops an empty or shrunken premade list from passing with 0 == 0.
        check("all " + cond + " conditional premades seal at Special (" + condOk + ")",
                cond == condOk && cond >= 30);
        VowData.clear(fake);

        // ==================== restriction rules (real ticks) ====================
        fake.m_21153_(fake.m_21233_());
        // two restriction vows on a fresh ledger
        check("restriction vow A accepted", VowData.tryForge(fake,
                "Ra|NO_SPRINT,GROUNDED,VEILED_EYES,HEALTH_CAP:20,LEAKING:2,"
                        + "SELF_REND:5,FLEET:1") == null);
        check("restriction vow B accepted", VowData.tryForge(fake,
                "Rb|ANNOUNCE,NO_GUARD,NO_SIMPLE_DOMAIN,STILL_REGEN,NO_CURSED_TOOLS,FLEET:1") == null);
        VowEffects.refresh(fake);
        Totals t = VowEffects.totals(fake);

        fake.m_6858_(true);
        VowRules.fiveTicks(fake, t);
        check("Measured Pace: sprint stopped + Slowness IV",
                !fake.m_20142_() && fake.m_21023_(MobEffects.f_19597_)
                        && fake.m_21124_(MobEffects.f_19597_).m_19564_() == 3);
        // 0.42 is the vanilla jump velocity. A cancelled jump must leave vertical motion at or
        // below zero.
        fake.m_20334_(0, 0.42, 0);
        MinecraftForge.EVENT_BUS.post(
                new LivingEvent.LivingJumpEvent(fake));
        check("Earthbound: jump cancelled", fake.m_20184_().f_82480_ <= 0);

        c.PlayerCursePowerMAX = 1000;
        c.PlayerCursePower = 500;
        // Seeding the previous-CE record with the current 500 means the only change second() sees
        // is the 2 CE/s leak, giving 498.
        VowEvents.PREV_CE.put(fake.m_20148_(), 500.0);
        fake.m_21153_(fake.m_21233_());
        VowRules.second(fake, t);
        check("Veiled Eyes: Darkness", fake.m_21023_(MobEffects.f_216964_));
        // An 80% clamp on 20 max HP allows at most 16. The 0.001 absorbs float rounding.
        check("Capped Vessel: health clamped to 80% (" + fake.m_21223_() + "/" + fake.m_21233_() + ")",
                fake.m_21223_() <= fake.m_21233_() * 0.8f + 0.001);
        check("Leaking Vessel: -2 CE/s (" + c.PlayerCursePower + ")",
                Math.abs(c.PlayerCursePower - 498.0) < 1e-6);

        LivingHealEvent he =
                new LivingHealEvent(fake, 10f);
        MinecraftForge.EVENT_BUS.post(he);
        check("Capped Vessel: heals clamped", he.isCanceled() || he.getAmount() <= 0.001);

        // casting a technique applies JJC's cooldown effect
        float hp0 = fake.m_21223_();
        int an0 = VowRules.ANNOUNCES;
        MobEffect cd = VowEvents.jjc("cooldown_time");
        if (cd != null) {
            fake.m_21195_(cd);
            fake.m_7292_(new MobEffectInstance(cd, 100, 0));
        }
        check("Self-Rend: cast costs 5% max HP ("
                + hp0 + " -> " + fake.m_21223_() + ")",
                Math.abs(hp0 - fake.m_21223_() - fake.m_21233_() * 0.05f) < 0.001);
        check("Spoken Technique: announced + glowing",
                VowRules.ANNOUNCES == an0 + 1 && fake.m_21023_(MobEffects.f_19619_));
        // No Guard / Open Stance block the guard and Simple Domain effects
        MobEffect guard = VowEvents.jjc("guard"), sd = VowEvents.jjc("simple_domain");
        if (guard != null) {
            fake.m_7292_(new MobEffectInstance(guard, 100, 0));
            check("No Guard: guard blocked", !fake.m_21023_(guard));
        }
        if (sd != null) {
            fake.m_7292_(new MobEffectInstance(sd, 100, 0));
            check("Open Stance: Simple Domain blocked", !fake.m_21023_(sd));
        }

        // Stillwater Reserve: no CE regen while moving
        VowConditions.state(fake).lastMoved = level.m_46467_(); // moving right now
        c.PlayerCursePower = 400.0;
        tick(fake, 7101);
        c.PlayerCursePower = 410.0; // as if regen had run
        tick(fake, 7102);
        check("Stillwater Reserve: no regen while moving (" + c.PlayerCursePower + ")",
                c.PlayerCursePower <= 400.000001);

        // Bare Sorcery: striking with a cursed tool (forge:cursed_tool) breaks the vow
        ITag<Item> toolTag =
                ForgeRegistries.ITEMS.tags()
                        .getTag(ItemTags.create(new ResourceLocation("forge", "cursed_tool")));
        // This is null when nothing carries the tag. The tag check fails and the strike section is
        // skipped.
        Item tool = toolTag.stream().findFirst().orElse(null);
        check("JJC cursed tools tagged forge:cursed_tool", tool != null);
        if (tool != null) {
            fake.m_21008_(InteractionHand.MAIN_HAND,
                    new ItemStack(tool));
            MinecraftForge.EVENT_BUS.post(
                    new AttackEntityEvent(fake, dummy));
            // Rb carries NO_CURSED_TOOLS, so only it breaks and Ra must remain as the single
            // active vow.
            check("Bare Sorcery: cursed tool strike breaks that vow only",
                    VowData.actives(fake).size() == 1
                            && VowData.actives(fake).get(0).spec().name.equals("Ra"));
            fake.m_21008_(InteractionHand.MAIN_HAND,
                    ItemStack.f_41583_);
        }

        // ==================== conditional lifecycle ====================
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());

        // Fleeting Vow: ends by TIME with no penalty at all
        check("Fleeting vow accepted", VowData.tryForge(fake, "Fl|FLEETING:5,FLEET:1") == null);
        // FLEETING:5 is 5 × 60 × 20 = 6000 ticks. Backdating the start by 6001 ticks makes the
        // next second() expire the vow, while FEEDBACK_COUNT must stay unchanged.
        VowData.meta(fake, VowData.actives(fake).get(0).src()).m_128356_("at", level.m_46467_() - 6000L - 1L);
        VowEffects.refresh(fake);
        int fb0 = VowData.FEEDBACK_COUNT;
        VowRules.second(fake, VowEffects.totals(fake)); // expiry happens here
        check("Fleeting Vow fades without penalty",
                VowData.actives(fake).isEmpty() && VowData.FEEDBACK_COUNT == fb0
                        && VowData.lockTicksLeft(fake) > 0);

        // Anchored Oath: breaks the moment you stray past the radius
        VowData.clear(fake);
        // The anchor is taken at (0,100,0). With radius 32, x = 20 stays inside and x = 40 is
        // outside.
        fake.m_6034_(0, 100, 0);
        check("Anchored vow accepted", VowData.tryForge(fake, "An|ANCHORED:32,FLEET:1") == null);
        VowEffects.refresh(fake);
        fake.m_6034_(20, 100, 0); // inside
        VowRules.second(fake, VowEffects.totals(fake));
        check("Anchored Oath: inside radius kept", VowData.actives(fake).size() == 1);
        fake.m_6034_(40, 100, 0); // outside
        VowRules.second(fake, VowEffects.totals(fake));
        // fb0 is carried over from the Fleeting section. A count above it shows that breaking,
        // unlike fading, gives feedback.
        check("Anchored Oath: strayed -> broken",
                VowData.actives(fake).isEmpty() && VowData.FEEDBACK_COUNT > fb0);

        // Mortal Oath: survives only until respawn
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        check("Mortal vow accepted", VowData.tryForge(fake, "Mo|MORTAL_OATH,FLEET:1") == null);
        VowRules.died(fake);
        check("Mortal Oath: still held until respawn", VowData.actives(fake).size() == 1);
        VowRules.respawned(fake);
        check("Mortal Oath: breaks on respawn", VowData.actives(fake).isEmpty());

        // ==================== limit techniques ====================
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        c.PlayerCurseTechnique = 12; // Ishigori -> Granite Unbound
        check("Granite Unbound visible for Ishigori",
                VowData.visiblePremades(fake).contains("l_granite"));
        c.PlayerCurseTechnique = 2; // another technique -> not Granite
        check("Granite Unbound hidden for other techniques",
                !VowData.visiblePremades(fake).contains("l_granite")
                        && VowData.visiblePremades(fake).contains("l_purple"));
        c.PlayerCurseTechnique = 12;
        check("Granite Unbound seals", VowData.activate(fake, "p:l_granite") == null);
        // only one limit break at a time; the test-creative flag is set for this check
        pd.m_128379_("vowforgeTestCreative", true);
        String two = VowData.activate(fake, "p:l_purple");
        check("only one limit break at a time (" + two + ")",
                two != null && two.contains("one limit-break"));
        pd.m_128473_("vowforgeTestCreative");
        VowEffects.refresh(fake);
        check("Granite Unbound effect applied", VowLimits.has(fake, Comp.T_GRANITE));

        // ---- overcharge: the held charge past JJC's cap ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        c.PlayerCursePowerMAX = 5000;
        c.PlayerCursePower = 5000;
        // pk0 is the baseline. Starting the overcharge adds one packet and release adds one more,
        // and none may come in between.
        VowLimits.St st = VowLimits.st(fake); int pk0 = Net.CHARGE_PACKETS;
        // skill 1205 selects the Granite charge. cnt6 at 4.0 is still below the cap, so chargeHead
        // must leave it alone.
        pd.m_128347_("skill", 1205.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.0);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        check("below JJC's cap: untouched",
                !st.charging && pd.m_128459_("cnt6") == 4.0);
        // past the cap the charge is held at 4.5
        pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        check("overcharge starts at the cap (cnt6 held at 4.5)",
                st.charging && Math.abs(pd.m_128459_("cnt6") - VowLimits.KEEP) < 1e-9
                        && Net.CHARGE_PACKETS == pk0 + 1);
        check("tell: glowing while overcharging", fake.m_21023_(MobEffects.f_19619_));

        double ce0 = c.PlayerCursePower; long b0, t0, db, dt;
        // The cast to com.sun.management.ThreadMXBean is what gives per-thread allocated byte
        // counts. The benchmark is only logged, never checked.
        ThreadMXBean mx =
                (ThreadMXBean) ManagementFactory.getThreadMXBean();
        long tid = Thread.currentThread().getId();
        b0 = mx.getThreadAllocatedBytes(tid); t0 = System.nanoTime();
        // Each pass adds 0.1 to cnt6, but chargeHead holds it at 4.5. Counting the tick that
        // started the overcharge above, the charge runs 401 ticks, and 401 × 0.05 s = 20.05 s
        // banked, which is what the "overcharge banked" check below expects.
        for (int i = 0; i < 400; i++) {
            pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        }
        dt = System.nanoTime() - t0; db = mx.getThreadAllocatedBytes(tid) - b0;
        log.accept(String.format("CHARGE BENCH: 400 overcharge ticks %.2f us/tick, alloc %.0f B/tick",
                dt / 1000.0 / 400, db / 400.0));
        check("no per-tick packets while charging (" + (Net.CHARGE_PACKETS - pk0) + ")",
                Net.CHARGE_PACKETS == pk0 + 1);
        // while Z is held, cnt6 stays below JJC's force-release point
        check("charge never reaches JJC's force release (cnt6 " + pd.m_128459_("cnt6") + ")",
                pd.m_128459_("cnt6") < 5.0 && pd.m_128471_("PRESS_Z"));
        check("overcharge banked: 20 s past the cap ("
                + String.format("%.2f", VowLimits.overSeconds(st)) + ")",
                Math.abs(VowLimits.overSeconds(st) - 20.05) < 0.01);

        // the CE drain escalates while overcharging
        check("escalating CE drain (" + ce0 + " -> " + c.PlayerCursePower + ")",
                ce0 - c.PlayerCursePower > 1000);
        MobEffectInstance sl = fake.m_21124_(MobEffects.f_19597_);
        // The amplifier is shown plus one: 6 is Slowness VII.
        check("charging slows you (Slowness " + (sl == null ? -1 : sl.m_19564_() + 1) + ")",
                sl != null && sl.m_19564_() == 6);

        // release: Z let go -> the charged damage multiplier
        float hpR = fake.m_21223_();
        pd.m_128379_("PRESS_Z", false);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        // The argument to multFor is twice the 20.05 s banked above. The release check compares
        // st.mult with this exact value and also requires it above 3.7.
        double expect = VowLimits.multFor(40.10);
        check("release: damage multiplier from the charge (x"
                        + String.format("%.3f", st.mult) + ")",
                !st.charging && Math.abs(st.mult - expect) < 1e-6 && st.mult > 3.7);
        check("release: end packet sent", Net.CHARGE_PACKETS == pk0 + 2);
        // Weakness amplifier 1 is Weakness II. Glowing must be gone once the charge is released.
        check("burnout: CE lock + Weakness II + recoil",
                fake.m_21023_(VowEffects.CE_LOCK.get())
                        && fake.m_21023_(MobEffects.f_19613_)
                        && fake.m_21124_(MobEffects.f_19613_).m_19564_() == 1
                        && fake.m_21223_() < hpR && !fake.m_21023_(MobEffects.f_19619_));

        // technique damage is scaled by the charge...
        LivingHurtEvent gd =
                new LivingHurtEvent(
                        dummy, fake.m_269291_().m_269104_(fake, fake), 10f);
        MinecraftForge.EVENT_BUS.post(gd);
        check("charged technique damage scaled (" + gd.getAmount() + ")",
                Math.abs(gd.getAmount() - 10f * st.mult) < 0.001);
        // ...but ordinary melee is not
        LivingHurtEvent gm =
                new LivingHurtEvent(
                        dummy, fake.m_269291_().m_269075_(fake), 10f);
        MinecraftForge.EVENT_BUS.post(gm);
        check("melee not scaled by the charge", Math.abs(gm.getAmount() - 10f) < 0.001);

        // blast size: Range grows by sqrt(mult), BlockRange by at most 2x
        pd.m_128347_("Range", 3.0); pd.m_128347_("BlockRange", 2.0);
        // scaleRange returns the value it replaced. With mult 4, Range goes 3 → 6 and BlockRange 2
        // → 4. With mult 9, Range reaches 9 but BlockRange stays at 4 because its factor is capped
        // at 2.
        double oldR = VowLimits.scaleRange(VowLimits.Kind.GRANITE, fake, "Range", 4.0);
        VowLimits.scaleRange(VowLimits.Kind.GRANITE, fake, "BlockRange", 2.0);
        check("blast size scales (Range 3 -> " + String.format("%.2f", pd.m_128459_("Range"))
                        + ", BlockRange 2 -> " + pd.m_128459_("BlockRange") + ")",
                oldR == 3.0
                        && Math.abs(pd.m_128459_("Range") - 3.0 * Math.sqrt(st.mult)) < 1e-6
                        && Math.abs(pd.m_128459_("BlockRange")
                                - 2.0 * Math.min(2.0, Math.sqrt(st.mult))) < 1e-6);

        // ---- a solid hit collapses the charge (never fires) ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        pd.m_128347_("skill", 1205.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        // Forty overcharge ticks put the charge well past the cap before the hit lands.
        for (int i = 0; i < 40; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake); }
        int col0 = VowLimits.COLLAPSES;
        MinecraftForge.EVENT_BUS.post(
                new LivingHurtEvent(
                        fake, fake.m_269291_().m_269333_(dummy), 5f));
        check("a solid hit collapses the charge (nothing fires)",
                VowLimits.COLLAPSES == col0 + 1 && !st.charging
                        && pd.m_128459_("skill") == 0 && !pd.m_128471_("PRESS_Z")
                        && VowLimits.windowMult(fake, VowLimits.Kind.GRANITE) == 1.0);

        // ---- forced release: CE empty mid-charge fires instead of sustaining ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        pd.m_128347_("skill", 1205.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        for (int i = 0; i < 40; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake); }
        // CE is dropped to 3 just before one more tick, so that tick must fire the charge instead
        // of sustaining it.
        c.PlayerCursePower = 3.0;
        int rel0 = VowLimits.RELEASES;
        pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        check("out of CE: forced release",
                VowLimits.RELEASES == rel0 + 1 && !st.charging && !pd.m_128471_("PRESS_Z"));

        // ---- JJC's Granite Blast itself, driven through the mixin ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        c.PlayerCursePower = 5000;
        boolean hooked = VowEvents.hooked("net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure",
                "vowforge$chargeHead");
        check("Granite Blast mixin applied", hooked);
        if (hooked) {
            try {
            pd.m_128347_("skill", 1205.0);
            // cnt6 starts at 4.95, just under the 5.0 force-release point, so JJC's own procedure
            // would release almost at once unless the hook holds it.
            pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt1", 0.0); pd.m_128347_("cnt6", 4.95);
            for (int i = 0; i < 30; i++)
                GraniteBlastProcedure.execute(
                        level, fake.m_20185_(), fake.m_20186_(), fake.m_20189_(), fake);
            check("JJC Granite Blast held past its cap (cnt6 "
                            + String.format("%.2f", pd.m_128459_("cnt6")) + ", over "
                            + String.format("%.2f", st.over) + ")",
                    st.charging && pd.m_128471_("PRESS_Z")
                            && pd.m_128459_("cnt6") < 5.0 && st.over > 2.5);
            } catch (Throwable jt) { check("JJC Granite Blast callable on a detached player: " + jt, false); }
            // The charge is released and skill/cnt6 are reset even if the block above threw.
            pd.m_128379_("PRESS_Z", false);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
            pd.m_128347_("skill", 0.0); pd.m_128347_("cnt6", 0.0);
        }
        check("CannonHit size hook applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.CannonHitProcedure", "vowforge$cannonRange"));

        // ---- Overflow: rooted and bleeding while holding ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        // forget replaces the limit state, so st must be fetched again. Otherwise later checks
        // would read the old object.
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 10;
        check("Overflow seals", VowData.activate(fake, "p:l_overflow") == null);
        VowEffects.refresh(fake);
        pd.m_128347_("skill", 1007.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.PIERCING, fake);
        sl = fake.m_21124_(MobEffects.f_19597_);
        // Amplifier 9 is Slowness X, used here as rooting.
        check("Overflow: rooted while overholding", st.charging
                && sl != null && sl.m_19564_() == 9);
        float hpB = fake.m_21223_();
        for (int i = 0; i < 20; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.PIERCING, fake); }
        check("Overflow: bleeds while holding", fake.m_21223_() < hpB);
        pd.m_128379_("PRESS_Z", false);
        VowLimits.chargeHead(VowLimits.Kind.PIERCING, fake);
        check("Overflow: release -> x" + String.format("%.2f", st.mult) + " + blood loss",
                st.mult > 1.0 && fake.m_21023_(MobEffects.f_19613_));
        // Piercing Blood hooks
        check("Piercing Blood hooks applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure",
                        "vowforge$chargeHead")
                        && VowEvents.hooked("net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure",
                        "vowforge$bloodRange"));

        // ---- Unlimited Purple: Infinity drops while overcharging,
        //      the technique is locked out after release ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 2;
        check("Unlimited Purple seals", VowData.activate(fake, "p:l_purple") == null);
        VowEffects.refresh(fake);
        MobEffect inf = VowEvents.jjc("infinity_effect");
        if (inf != null) fake.m_7292_(new MobEffectInstance(inf, 200, 0));
        pd.m_128347_("skill", 215.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.PURPLE, fake);
        check("Purple: Infinity drops while overcharging", inf == null || !fake.m_21023_(inf));
        if (inf != null) {
            fake.m_7292_(new MobEffectInstance(inf, 200, 0));
            check("Purple: Infinity can't be raised while overcharging", !fake.m_21023_(inf));
        }
        for (int i = 0; i < 20; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.PURPLE, fake); }
        pd.m_128379_("PRESS_Z", false);
        VowLimits.chargeHead(VowLimits.Kind.PURPLE, fake);
        // The lockout must be at least 200 ticks (10 s) of the cooldown effect, and the release
        // must still have produced a multiplier above 1.
        check("Purple: release -> technique lockout",
                cd != null && fake.m_21023_(cd)
                        && fake.m_21124_(cd).m_19557_() >= 200 && st.mult > 1.0);
        check("Hollow Purple hook applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure", "vowforge$chargeHead"));

        // ---- Hairpin Chain: one cast detonates every marked nail ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 34;
        check("Hairpin Chain seals", VowData.activate(fake, "p:l_hairpin") == null);
        VowEffects.refresh(fake);
        // a clear patch: the fake stands on the world spawn, nails land nearby
        BlockPos spawn = level.m_220360_();
        // Standing one block above the motion-blocking heightmap at spawn puts the fake on the
        // surface, not inside terrain.
        fake.m_6034_(spawn.m_123341_() + 0.5,
                level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                        spawn.m_123341_(), spawn.m_123343_()) + 1,
                spawn.m_123343_() + 0.5);
        List<LivingEntity> pend =
                new ArrayList<>();
        // three nailed pigs, one of them 40 blocks out
        for (int i = 0; i < 3; i++) {
            Pig m =
                    EntityType.f_20510_.m_20615_(level);
            // Entity creation can return null, and then that pig is simply skipped.
            if (m == null) continue;
            // Pigs are placed at 2 and 3 blocks, and the third 40 blocks out along x.
            m.m_6034_(fake.m_20185_() + (i == 2 ? 40 : 2 + i), fake.m_20186_(), fake.m_20189_());
            // Nail tags 1 to 3 mark each pig. A pig counts as hit once its Nail is 0 and it is
            // hurt or dead.
            m.getPersistentData().m_128347_("Nail", i + 1);
            level.m_7967_(m);
            pend.add(m);
        }
        int hc0 = VowLimits.HAIRPIN_CHAINS;
        fake.m_21153_(fake.m_21233_());
        pd.m_128347_("skill", 3406.0); pd.m_128347_("cnt1", 5.0);
        VowLimits.hairpinHead(fake);
        long hit = pend.stream()
                .filter(m -> m.getPersistentData().m_128459_("Nail") == 0
                        && (m.m_21223_() < m.m_21233_() || !m.m_6084_())).count();
        check("Hairpin Chain: all " + pend.size() + " nails (one 40 blocks out)"
                        + " detonate on one tick (" + hit + ")",
                VowLimits.HAIRPIN_CHAINS == hc0 + 1 && hit == pend.size());
        check("Hairpin Chain: 1 HP per nail + 15 s cooldown",
                fake.m_21223_() <= fake.m_21233_() - pend.size() + 0.001
                        && cd != null && fake.m_21023_(cd));
        check("Hairpin hook applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.HairpinProcedure", "vowforge$hairpin"));
        // clean up the pigs
        for (LivingEntity m : pend) m.m_146870_();

        pd.m_128347_("skill", 0.0); pd.m_128347_("cnt1", 0.0);

        // ---- Clap Without Limit: no cooldowns until the 8th rapid cast ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 20;
        check("Clap Without Limit seals", VowData.activate(fake, "p:l_clap") == null);
        VowEffects.refresh(fake);
        if (cd != null) {
            int shortCd = 0;
            // Each cast removes and re-adds a 200-tick cooldown. Under the vow, its duration must
            // drop to 3 ticks or less.
            for (int i = 0; i < 7; i++) {
                fake.m_21195_(cd);
                fake.m_7292_(new MobEffectInstance(cd, 200, 0));
                if (fake.m_21124_(cd).m_19557_() <= 3) shortCd++;
            }
            check("Clap: cooldowns removed (7/7 at 3 ticks: " + shortCd + ")", shortCd == 7);
            fake.m_21195_(cd);
            fake.m_7292_(new MobEffectInstance(cd, 200, 0));
            // The 8th rapid cast must give Blindness and exactly 60 ticks (3 s) of cooldown.
            check("Clap: 8th rapid cast overclaps (Blindness, 3 s cooldown)",
                    fake.m_21023_(MobEffects.f_19610_) && fake.m_21124_(cd).m_19557_() == 60);
        }

        // ---- All-In: hits extend Jackpot, its end busts the CE ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 29;
        check("All-In seals", VowData.activate(fake, "p:l_all_in") == null);
        VowEffects.refresh(fake);
        MobEffect jp = VowEvents.jjc("jackpot");
        if (jp != null) {
            fake.m_7292_(new MobEffectInstance(jp, 200, 0));
            MinecraftForge.EVENT_BUS.post(
                    new LivingHurtEvent(dummy, fake.m_269291_().m_269075_(fake), 4f));
            // 200 + 20 ticks = 220, a 1 s extension, and feverExt counts that one hit.
            check("All-In: a hit extends Jackpot by 1 s (" + fake.m_21124_(jp).m_19557_() + ")",
                    fake.m_21124_(jp).m_19557_() == 220 && st.feverExt == 1);
            // Removing Jackpot and then running second() is what counts as Jackpot ending: CE goes
            // to 0 and CE Lock applies.
            fake.m_21195_(jp);
            c.PlayerCursePower = 900.0;
            VowLimits.second(fake);
            check("All-In: bust when Jackpot ends (CE 0, CE lock)",
                    c.PlayerCursePower == 0.0 && fake.m_21023_(VowEffects.CE_LOCK.get()) && st.feverExt == 0);
        } else {
            check("JJC jackpot effect exists", false);
        }

        // ---- Blood Over Energy: spent CE is refunded and paid in HP ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 10;
        check("Blood Over Energy seals", VowData.activate(fake, "p:l_blood") == null);
        VowEffects.refresh(fake);
        tick(fake, 7201);
        fake.m_21153_(fake.m_21233_());
        float hpb = fake.m_21223_();
        c.PlayerCursePowerMAX = 1000;
        c.PlayerCursePower = 500;
        tick(fake, 7202);
        // 40 CE vanish between ticks, standing in for a cast. The vow must restore CE to about 500
        // and take HP instead.
        c.PlayerCursePower = 460; // as if a cast had spent 40 CE
        tick(fake, 7203);
        check("Blood Over Energy: CE refunded (" + c.PlayerCursePower + "), paid in HP (" + hpb + " -> "
                        + fake.m_21223_() + ")",
                c.PlayerCursePower >= 499.999999 && fake.m_21223_() < hpb);

        // ---- Unbound Frames: sprinting builds frames, a hit resets them ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 19;
        check("Unbound Frames seals", VowData.activate(fake, "p:l_frames") == null);
        VowEffects.refresh(fake);
        c.PlayerCursePower = 900;
        AttributeInstance spd = fake.m_21051_(Attributes.f_22279_);
        double s0 = spd.m_22135_();
        for (int i = 0; i < 5; i++) {
            fake.m_6858_(true);
            VowLimits.second(fake);
        }
        check("Frames: 5 s sprinting -> 5 frames, faster (" + s0 + " -> " + spd.m_22135_() + ")",
                st.frames == 5 && spd.m_22135_() > s0 * 1.3);
        LivingHurtEvent fd =
                new LivingHurtEvent(dummy, fake.m_269291_().m_269075_(fake), 10f);
        MinecraftForge.EVENT_BUS.post(fd);
        // 10 damage at five frames becomes 13.
        check("Frames: +30% damage at 5 frames (" + fd.getAmount() + ")", Math.abs(fd.getAmount() - 13f) < 0.001);
        MinecraftForge.EVENT_BUS.post(
                new LivingHurtEvent(fake, fake.m_269291_().m_269333_(dummy), 2f));
        check("Frames: getting hit freezes you and resets",
                st.frames == 0 && spd.m_22122_().stream().noneMatch(m -> m.m_22214_().equals("vowforge frames"))
                        && fake.m_21023_(MobEffects.f_19597_));

        // ---- Dismantle Unbound: stacks on one target, no RCT at 5+ ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        // Sprinting was left on by the Frames section.
        fake.m_6858_(false);
        c.PlayerCurseTechnique = 1;
        check("Dismantle Unbound seals", VowData.activate(fake, "p:l_dismantle") == null);
        VowEffects.refresh(fake);
        float last = 0f;
        for (int i = 0; i < 6; i++) {
            LivingHurtEvent dd =
                    new LivingHurtEvent(dummy, fake.m_269291_().m_269104_(fake, fake), 10f);
            MinecraftForge.EVENT_BUS.post(dd);
            last = dd.getAmount();
            // Pulling the stack timer back 5 ticks between hits keeps the stacks from counting as
            // simultaneous.
            st.lastStackAt -= 5L; // age the stack timer between hits
        }
        check("Dismantle: 6 stacks on one target -> +60% (" + last + ")",
                st.stacks == 6 && Math.abs(last - 16f) < 0.001);
        MobEffect rct = VowEvents.jjc("reverse_cursed_technique");
        if (rct != null) {
            fake.m_7292_(new MobEffectInstance(rct, 100, 0));
            check("Dismantle: no RCT at 5+ stacks", !fake.m_21023_(rct));
        }

        // ---- Brain Reboot: domain burnout traded for 20% HP ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 2;
        check("Brain Reboot seals", VowData.activate(fake, "p:l_reboot") == null);
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        MobEffect bd = VowEvents.jjc("brain_damage");
        if (bd != null) {
            // Marking the player's own domain as just used makes the brain damage count as domain
            // burnout. Resetting it below makes the next one ordinary.
            VowConditions.state(fake).lastOwnDomain = level.m_46467_();
            float hpr = fake.m_21223_();
            fake.m_7292_(new MobEffectInstance(bd, 6000, 0));
            check("Brain Reboot: burnout skipped at 20% HP (" + hpr + " -> " + fake.m_21223_() + ")",
                    !fake.m_21023_(bd) && Math.abs(hpr - fake.m_21223_() - fake.m_21233_() * 0.2f) < 0.001);
            VowConditions.state(fake).lastOwnDomain = -10000L;
            fake.m_7292_(new MobEffectInstance(bd, 100, 0));
            check("Brain Reboot: other brain damage still lands", fake.m_21023_(bd));
        } else {
            check("JJC brain_damage effect exists", false);
        }

        // ---- Living Volcano: casting burns, burning heats up technique damage ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 4;
        check("Living Volcano seals", VowData.activate(fake, "p:l_volcano") == null);
        VowEffects.refresh(fake);
        if (cd != null) {
            fake.m_21195_(cd);
            fake.m_7292_(new MobEffectInstance(cd, 100, 0));
            check("Volcano: casting sets you on fire", fake.m_6060_());
        }
        // The vow must deny Fire Resistance outright.
        fake.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0));
        check("Volcano: Fire Resistance denied", !fake.m_21023_(MobEffects.f_19607_));
        fake.m_20254_(10);
        // Four seconds burning build heat 4. 10 technique damage becomes 12, so each heat adds 5%.
        for (int i = 0; i < 4; i++) VowLimits.second(fake);
        LivingHurtEvent vd =
                new LivingHurtEvent(dummy, fake.m_269291_().m_269104_(fake, fake), 10f);
        MinecraftForge.EVENT_BUS.post(vd);
        check("Volcano: 4 s burning -> +20% technique damage (" + vd.getAmount() + ")",
                st.heat == 4 && Math.abs(vd.getAmount() - 12f) < 0.001);
        fake.m_20095_();

        // ---- leave the test player clean ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        c.PlayerCurseTechnique = 0;
        pd.m_128347_("skill", 0.0);
        pd.m_128379_("PRESS_Z", false);
        MobEffect ct = VowEvents.jjc("cursed_technique");
        if (ct != null) fake.m_21195_(ct);
    }


    /** Polls the limit config every 100ms, re-applying and saving the wanted values whenever a read
        differs, and returns once they read back correctly after at least five polls. Gives up
        without error after 30 polls. */
    private static void settleLimits(boolean on, int... v) {
        // Order must match v: v[0] is LIM_DR through v[5] is LIM_CD_PEN, so v needs at least six
        // entries or the first poll throws.
        var vals = new ForgeConfigSpec.ConfigValue<?>[]{VowConfig.LIM_DR, VowConfig.LIM_REFUND, VowConfig.LIM_CD_CUT,
                                        VowConfig.LIM_DEALT, VowConfig.LIM_HP_LOSS, VowConfig.LIM_CD_PEN};
        VowConfig.LIM_DEALT.save(); // flush to disk
        for (int it = 0; it < 30; it++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            boolean ok = VowConfig.LIM_ON.get() == on;
            for (int i = 0; i < vals.length; i++) ok &= ((Number) vals[i].get()).intValue() == v[i];
            // Returning only from the sixth poll on means values that read right early but change
            // later are still re-set.
            if (ok && it >= 5) return;
            // Values are only rewritten and saved on a mismatch, not on every poll.
            if (!ok) {
                VowConfig.LIM_ON.set(on);
                VowConfig.LIM_DR.set(v[0]);
                VowConfig.LIM_REFUND.set(v[1]);
                VowConfig.LIM_CD_CUT.set(v[2]);
                VowConfig.LIM_DEALT.set(v[3]);
                VowConfig.LIM_HP_LOSS.set(v[4]);
                VowConfig.LIM_CD_PEN.set(v[5]);
                VowConfig.LIM_DEALT.save();
            }
        }
        
    }

    /**
     * Lets a player exist without a client, since every outgoing packet is dropped.
     */
    private static final class NullNet extends ServerGamePacketListenerImpl {
        NullNet(MinecraftServer s, ServerPlayer p) {
            super(s, new Connection(PacketFlow.CLIENTBOUND), p);
        }
        @Override
        public void m_9829_(Packet<?> packet) {  } // intentional no-op: discard outgoing packets
        /**
         * The listener is never called.
         */
        @Override
        public void m_243119_(Packet<?> packet, @Nullable PacketSendListener listener) {  }
    }

    private record LootCheck(ServerLevel level, ServerPlayer p) {

        /**
         * Returns null for an unregistered id or a non-living type; the mob is created and
         * positioned but never added to the level.
         */
        LivingEntity mob(String id, String flag, int strength) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
            // unknown ids resolve to the pig default, so only accept a pig when it was asked for
            if (type == null || (type == EntityType.f_20510_ && !id.equals("minecraft:pig"))) return null;
            Entity e = type.m_20615_(level);
            if (!(e instanceof LivingEntity le)) return null;
            le.getPersistentData().m_128379_("CursedSpirit", false);
            if (flag != null) le.getPersistentData().m_128379_(flag, true);
            // Clears the effect first so strength 0 leaves none; otherwise the amplifier is
            // strength for 999_999 ticks.
            le.m_21195_(MobEffects.f_19600_);
            if (strength > 0) le.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 999_999, strength));
            le.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            return le;
        }

        /**
         * Nothing is damaged; the list starts empty and holds only what VowLoot.drops adds, with
         * looting 0 and recently hit true.
         */
        List<ItemEntity> kill(LivingEntity m, DamageSource src) {
            ArrayList<ItemEntity> drops = new ArrayList<>();
            VowLoot.drops(new LivingDropsEvent(m, src, drops, 0, true));
            return drops;
        }
    }
}
