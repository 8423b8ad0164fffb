package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.net.Net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A short per-player activity ledger. Entries are stored in the player's vow data root (capped
 * at {@link #CAP}, oldest dropped first) and pushed to the client when the book is opened, and
 * live while it is being watched.
 */
public final class VowLog {

    /**
     * Entries beyond this count are dropped oldest-first in add(), so the stored list never holds
     * more than 100 rows.
     */
    public static final int CAP = 100;

    /** Client/server shared row shape. */
    public record Entry(long ms, int day, String kind, String text) {}

    /** Server-side: who had the book open, and the game time it was opened. */
    private static final Map<UUID, Long> WATCHING = new ConcurrentHashMap<>();
    /**
     * At 50 ms per tick (see mmss) this is 600 s, ten minutes after the book was opened.
     */
    private static final long WATCH_TICKS = 12000L; // live pushes stop this many ticks after opening

    // ---- counters ----
    public static int ADDED;
    public static int SYNCS;

    /** Record one ledger line and push it live to whoever has the book open. */
    public static void add(ServerPlayer p, String kind, String text) {
        if (p == null) return;
        CompoundTag r = VowData.root(p);
        ListTag l = r.m_128437_("log", 10);
        CompoundTag e = new CompoundTag();
        e.m_128356_("ms", System.currentTimeMillis());
        // The cast applies to the quotient, and days count from 1: a game time of 30000 gives
        // 30000 / 24000 = 1, plus 1 = day 2.
        e.m_128405_("day", (int) (p.m_9236_().m_46468_() / 24000L) + 1);
        e.m_128359_("k", kind);
        // A null text throws here. Longer text is cut to its first 240 characters.
        e.m_128359_("s", text.length() > 240 ? text.substring(0, 240) : text);
        l.add(e);
        while (l.size() > CAP) l.remove(0);
        r.m_128365_("log", l);
        ADDED++;

        Long w = WATCHING.get(p.m_20148_());
        // A player stays in WATCHING until closed(); after the window, adds are stored but no
        // longer pushed.
        if (w != null && p.m_9236_().m_46467_() - w < WATCH_TICKS) send(p);
    }

    /** The ledger, oldest first (as stored). */
    public static List<Entry> entries(ServerPlayer p) {
        ListTag l = VowData.root(p).m_128437_("log", 10);
        List<Entry> out = new ArrayList<>(l.size());
        for (int i = 0; i < l.size(); i++) {
            CompoundTag e = l.m_128728_(i);
            out.add(new Entry(e.m_128454_("ms"), e.m_128451_("day"),
                    e.m_128461_("k"), e.m_128461_("s")));
        }
        return out;
    }

    /** Marks the book as open and sends the ledger. */
    public static void opened(ServerPlayer p) {
        Long prev = WATCHING.put(p.m_20148_(), p.m_9236_().m_46467_());
        // The open time is overwritten before this check. A reopen within 10 ticks skips the
        // resend.
        if (prev != null && p.m_9236_().m_46467_() - prev < 10) return; // already freshly synced
        send(p);
    }

    public static void closed(ServerPlayer p) {
        WATCHING.remove(p.m_20148_());
    }

    static void send(ServerPlayer p) {
        SYNCS++;
        // Sends the whole ledger, not only the newest row.
        Net.sendLog(p, entries(p));
    }

    public static void clear(ServerPlayer p) {
        VowData.root(p).m_128473_("log");
    }

    /** Minutes:seconds for a tick count. */
    static String mmss(int ticks) {
        // The long factor keeps the product from overflowing int. For example, 1200 ticks becomes
        // 60000 ms.
        return Tips.mmss(ticks * 50L);
    }

    private VowLog() {}
}
