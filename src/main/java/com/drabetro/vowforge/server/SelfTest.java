package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.net.Net;
import com.mojang.authlib.GameProfile;
import com.sun.management.ThreadMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.jetbrains.annotations.Nullable;

final class SelfTest {

    /** Disconnected packet endpoint — absorbs vanilla sync packets sent to the fake player. */
    private static final class NullNet extends ServerGamePacketListenerImpl {
        NullNet(MinecraftServer s, ServerPlayer p) { super(s, new Connection(PacketFlow.CLIENTBOUND), p); }
        @Override public void m_9829_(Packet<?> pkt) {}
        @Override public void m_243119_(Packet<?> pkt, @Nullable PacketSendListener l) {}
    }

    private final List<String> fails = new ArrayList<>();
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
}
