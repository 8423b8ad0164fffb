// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The server's parties, found by member UUID. */
public final class Parties {
    /** Member UUID -> that member's party. */
    public static final Map<UUID, Party> BY_MEMBER = new HashMap<>();

    private Parties() {
    }

    public static Party of(ServerPlayer player) {
        return BY_MEMBER.get(player.m_20148_());
    }

    /** Are both in one party? */
    public static boolean together(UUID a, UUID b) {
        Party party = BY_MEMBER.get(a);
        return party != null && party == BY_MEMBER.get(b);
    }

    /** The party's members who are online now. */
    public static List<ServerPlayer> online(Party party) {
        List<ServerPlayer> out = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return out;
        for (UUID id : party.members) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) out.add(p);
        }
        return out;
    }
}
