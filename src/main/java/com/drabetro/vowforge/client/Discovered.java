package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.net.Net;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Remembers which hidden premades each player has seen, across worlds and
 * runs, in one small file in the config directory. Newly seen ones are
 * marked as fresh for the latest sync.
 */
public final class Discovered {

    private Discovered() {}

    /**
     * Entries are "<player uuid> <premade id>", so each player discovers a premade separately.
     */
    private static final Set<String> SEEN = new HashSet<>();
    private static final Set<String> FRESH = new HashSet<>();
    private static boolean loaded;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("vowforge-discovered.txt");
    }

    private static String player() {
        Minecraft mc = Minecraft.m_91087_();
        UUID id = mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
        // With no player, every entry is filed under the shared key "unknown".
        return id == null ? "unknown" : id.toString();
    }

    private static void load() {
        if (loaded) return;
        // Set before reading, so a failed read is not retried this run and memory starts empty.
        loaded = true;
        try {
            Path f = file();
            if (!Files.exists(f)) return;
            for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                if (!line.isBlank()) SEEN.add(line.trim());
            }
        } catch (Exception ignored) { /* best-effort memory */ }
    }

    /**
     * Records the hidden premades in the synced list and returns the list
     * unchanged. Ids not yet in the memory are fresh: they get marked and
     * appended to the file.
     */
    public static List<String> visible(Net.Sync sync) {
        List<String> list = sync.visible();
        // Cleared on every sync, including one with no list, so marks last only until the next
        // sync.
        FRESH.clear();
        if (list == null) return list;
        load();
        String me = player();
        List<String> fresh = new java.util.ArrayList<>();
        for (String id : list) {
            Premades.Premade p = Premades.get(id);
            if (p == null || !p.hidden()) continue;
            // Only the first sighting per player adds the entry, so duplicates in the list or in
            // later syncs are never fresh twice.
            if (SEEN.add(me + " " + id)) {
                FRESH.add(id);
                fresh.add(me + " " + id);
            }
        }
        if (!fresh.isEmpty()) {
            // If the append fails, the ids stay in memory for this run but will show as fresh
            // again after a restart.
            try {
                Files.write(file(), fresh, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (Exception ignored) { /* best-effort memory */ }
        }
        return list;
    }

    /** Whether this premade is fresh in the latest sync: draws the mark. */
    public static boolean announce(Premades.Premade p) {
        return p.hidden() && FRESH.contains(p.id());
    }
}
