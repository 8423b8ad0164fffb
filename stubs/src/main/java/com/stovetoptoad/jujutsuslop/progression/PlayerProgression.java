// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.progression;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Each player's progression record: training points "earned", "legacy" and "training", less
 * "spent", make the points the player can use. A player earns one point per Combat XP (the
 * stand-in's own rule). The record is kept with the player's saved data, through death.
 */
public final class PlayerProgression {
    private static final String KEY = "jujutsuslop_progression";

    private PlayerProgression() {
    }

    /** The player's live record (created empty on first use); writes to it stick. */
    public static CompoundTag data(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_(KEY)) persisted.m_128365_(KEY, new CompoundTag());
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return persisted.m_128469_(KEY);
    }

    /** Combat XP paid to the player earns as many training points. */
    public static void earn(ServerPlayer player, long combatXp) {
        CompoundTag d = data(player);
        d.m_128405_("earned", d.m_128451_("earned") + (int) combatXp);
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
