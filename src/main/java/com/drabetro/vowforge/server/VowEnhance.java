package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Unlocks;
import com.drabetro.vowforge.net.Net;
import com.stovetoptoad.jujutsuslop.progression.PlayerProgression;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Vow Enhancement: raises one active vow by levels (see Enhance.mult),
 * paid in training points.
 *
 *  - only ONE vow can be enhanced; a different vow can't be enhanced until
 *    the enhanced one is gone
 *  - if the enhanced vow is no longer active, the enhancement is lost
 *  - while the enhanced vow is suspended, a grace window counts down; when it
 *    runs out, enhancement, level and all spent TP are lost (no refund)
 *
 * Lives on the player's vow root ("enh" = {src, lvl, spent, susp}).
 */
public final class VowEnhance {
    /**
     * Count of enhancements lost since start, incremented in lose.
     */
    public static int LOST;

    private VowEnhance() {}

    /**
     * Every accessor reads the "enh" compound under the vow root. Writers put it back under "enh"
     * explicitly.
     */
    static CompoundTag tag(ServerPlayer p) { return VowData.root(p).m_128469_("enh"); }

    public static String src(ServerPlayer p) { return tag(p).m_128461_("src"); }
    public static int level(ServerPlayer p) { return tag(p).m_128451_("lvl"); }
    /* total training points spent on the current enhancement */
    public static long spent(ServerPlayer p) { return tag(p).m_128454_("spent"); }
    /** Level multiplying THIS source: only the one enhanced vow. */
    public static int levelOf(ServerPlayer p, String source) {
        // An empty source never matches, so it gets level 0 even when nothing is enhanced.
        return !source.isEmpty() && source.equals(src(p)) ? level(p) : 0;
    }

    public static int tp(ServerPlayer p) {
        // Any failure reading points counts as 0 TP, so only a zero-cost enhance can still pass.
        try { return PlayerProgression.points(p); }
        catch (Throwable t) { return 0; }
    }

    private static void spendTp(ServerPlayer p, long amount) {
        CompoundTag root = PlayerProgression.data(p);
        // int + long is summed as long and capped at Integer.MAX_VALUE before the cast, so it
        // cannot wrap negative. This "spent" lives in the progression data, not in the "enh" tag.
        root.m_128405_("spent", (int) Math.min(Integer.MAX_VALUE,
                root.m_128451_("spent") + amount));
        try { PlayerProgression.sync(p); } catch (Throwable ignored) {}
    }

    /** Why this player can't act right now — null when they meet the bar. */
    public static String requirement(ServerPlayer p) {
        // The disabled check comes before the creative bypass, so it applies to creative players
        // too.
        if (!VowConfig.enhEnabled())
            return "Vow Enhancement is disabled on this server";
        if (VowData.creative(p)) return null; // sandbox: nothing to gate
        int g = VowConfig.enhGrade();
        // The player's real grade must reach the configured one, which indexes Comp.GRADES.
        if (VowData.realGrade(p) < g)
            return "Requires " + Comp.GRADES[g];
        String u = VowConfig.enhUnlock();
        // An unlock id the Unlocks table doesn't know is not enforced.
        if (!u.isEmpty() && Unlocks.get(u) != null
                && !VowData.unlocks(p).contains(u))
            return "Requires: " + Unlocks.get(u).how();
        return null;
    }

    /**
     * Enhance a vow by +1 level, spending training points off the bat.
     * Returns null on success or the failure reason.
     */
    public static String enhance(ServerPlayer p, String source) {
        // Every gate runs before any TP is spent, so a refused enhance costs nothing.
        String gate = EnhanceCap.requirement(p);
        if (gate != null) return fail(p, gate);
        if (!VowData.isActive(p, source)) return fail(p, "That vow isn't active.");
        if (VowData.suspended(p, source))
            return fail(p, "A suspended vow can't be enhanced.");
        String cur = src(p);
        if (!cur.isEmpty() && !cur.equals(source))
            return fail(p, "Only one vow can be enhanced. Dissolve your enhanced vow first (all its levels are lost).");
        int lvl = level(p) + 1;
        // Catches int wrap-around when the current level is already Integer.MAX_VALUE.
        if (lvl <= 0) return fail(p, "Enhancement can't go higher.");
        long cost = VowData.creative(p) ? 0 : Enhance.cost(lvl);
        if (cost > tp(p))
            return fail(p, "Need " + cost + " training points (you have " + tp(p) + ").");
        // TP is deducted before the tag is written.
        if (cost > 0) spendTp(p, cost);
        CompoundTag t = tag(p);
        t.m_128359_("src", source);
        t.m_128405_("lvl", lvl);
        // The running total is capped at 2^62 - 1.
        t.m_128356_("spent", Math.min(4611686018427387903L, t.m_128454_("spent") + cost));
        // Each new level restarts the suspension counter.
        t.m_128405_("susp", 0);
        // invalidate and refresh must come after the tag is stored, since refresh reads src and
        // lvl to fold the enhanced vow.
        VowData.root(p).m_128365_("enh", t);
        VowData.invalidate(p);
        VowEffects.refresh(p);
        Net.sync(p);
        Net.fx(p, 0);
        VowLog.add(p, "ENHANCED", "Level " + lvl + " (x"
                + String.format(Locale.ROOT, "%.2f", Enhance.mult(lvl)) + ")"
                + (cost > 0 ? " for " + cost + " TP" : ""));
        p.m_213846_(Component
                .m_237113_("[Vow Forge] Vow enhanced to level " + lvl + " (x"
                        + String.format("%.2f", Enhance.mult(lvl)) + ")"
                        + (cost > 0 ? " for " + cost + " TP." : " (creative: free).")).m_130940_(ChatFormatting.LIGHT_PURPLE));
        return null;
    }

    /** Enhancement gone: clear it, no refund (the spent TP is not returned). */
    public static void lose(ServerPlayer p, String why) {
        // Does nothing when no vow is enhanced, so repeated calls are harmless.
        if (src(p).isEmpty()) return;
        int lvl = level(p);
        // Level and spent are read before the tag is removed, so the log and chat message can
        // report them.
        long spentAmt = spent(p);
        VowData.root(p).m_128473_("enh");
        VowEnhance.LOST++;
        VowLog.add(p, "ENH_LOST", "Lost enhancement level " + lvl + " (" + spentAmt
                + " TP): " + why);
        p.m_213846_(Component
                .m_237113_("[Vow Forge] Enhancement lost (" + why + "): level " + lvl
                        + " and " + spentAmt + " TP are gone, no refund.").m_130940_(ChatFormatting.DARK_RED));
        VowData.invalidate(p);
        VowEffects.refresh(p);
        Net.sync(p);
    }

    /** Per-second hook: count suspension, reset it on resume, expire the grace window. */
    public static void second(ServerPlayer p) {
        String s = src(p);
        if (s.isEmpty()) return;
        if (!VowData.isActive(p, s)) { lose(p, "the vow is no longer active"); return; }
        CompoundTag t = tag(p);
        if (VowData.suspended(p, s)) {
            // susp counts whole seconds spent suspended. The tag is stored back after every
            // increment.
            int susp = t.m_128451_("susp") + 1;
            t.m_128405_("susp", susp);
            VowData.root(p).m_128365_("enh", t);
            // The grace window shrinks with harshness. 60 s at harshness 3 becomes 60 / 4 = 15 s.
            int grace = VowConfig.enhSuspendGrace()
                    / (1 + VowGameRules.harshness(p));
            // The warning is sent only on the first suspended second.
            if (susp == 1) p.m_213846_(Component
                    .m_237113_("[Vow Forge] Your enhanced vow is suspended. Restore its requirements within "
                            + grace + " s or lose the enhancement.").m_130940_(ChatFormatting.RED));
            // Lost on the first second past grace. With grace 15 that is the 16th second, and a
            // grace of 0 loses it right after the warning.
            if (susp > grace) lose(p, "suspended for too long");
        } else if (t.m_128451_("susp") != 0) {
            t.m_128405_("susp", 0);
            VowData.root(p).m_128365_("enh", t);
        }
    }

    private static String fail(ServerPlayer p, String msg) { Net.notice(p, Net.N_ERROR, msg); return msg; }
}
