// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameRules;

/** The plain level data of a world: fields read back as they were set. */
public class PrimaryLevelData implements ServerLevelData {
    private final GameRules gameRules;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public PrimaryLevelData(GameRules gameRules) { this.gameRules = gameRules; }

    @Override public long getGameTime() { return gameTime; }
    @Override public long getDayTime() { return dayTime; }
    @Override public boolean isRaining() { return raining; }
    @Override public boolean isThundering() { return thundering; }
    @Override public BlockPos getSpawnPos() { return spawnPos; }
    @Override public GameRules getGameRules() { return gameRules; }

    @Override public void m_6253_(long time) { gameTime = time; }
    @Override public void setDayTime(long time) { dayTime = time; }
    @Override public void setRaining(boolean raining) { this.raining = raining; }
    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }
}
