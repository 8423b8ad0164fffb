// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameRules;

/** A level's clock, weather, spawn point and game rules. */
public interface LevelData {
    long getGameTime();
    long getDayTime();
    boolean isRaining();
    boolean isThundering();
    BlockPos getSpawnPos();
    GameRules getGameRules();
}
