// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

/** A server player's game mode. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** getGameModeForPlayer */
    public GameType m_9290_() { return gameModeForPlayer; }

    /** Sets the mode and the abilities that go with it; false when it already was that mode. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        Abilities a = player.m_150110_();
        a.instabuild = type == GameType.CREATIVE;
        a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.f_35935_ = type == GameType.SPECTATOR || a.mayfly && a.f_35935_;
        return true;
    }
}
