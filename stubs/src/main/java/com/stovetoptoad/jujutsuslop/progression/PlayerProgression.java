// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Each player's progression record: training points "earned", "legacy" and "training", less
 * "spent", make the points the player can use.
 */
public final class PlayerProgression {
    private static final Map<UUID, CompoundTag> DATA = new HashMap<>();

    private PlayerProgression() {
    }

    /** The player's live record (created empty on first use); writes to it stick. */
    public static CompoundTag data(ServerPlayer player) {
        return DATA.computeIfAbsent(player.m_20148_(), k -> new CompoundTag());
    }

    /** Points available: earned + legacy + training - spent. */
    public static int points(ServerPlayer player) {
        CompoundTag d = data(player);
        return d.m_128451_("earned") + d.m_128451_("legacy") + d.m_128451_("training") - d.m_128451_("spent");
    }

    /** Sends the record to the player's client (single process: it is already shared). */
    public static void sync(ServerPlayer player) {
    }
}
