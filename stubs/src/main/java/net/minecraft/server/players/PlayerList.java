// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The players logged in to a server, in login order. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();

    public void add(ServerPlayer player) {
        remove(player);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
    }

    /** getPlayer: null when no player with that id is logged in. */
    public ServerPlayer m_11259_(UUID id) { return playersByUUID.get(id); }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }

    /** The logged-in player with that name, ignoring case, or null. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
