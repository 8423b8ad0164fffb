// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level.storage;

/** Level data the server changes. */
public interface ServerLevelData extends LevelData {
    /** setGameTime */
    void m_6253_(long time);
    void setDayTime(long time);
    void setRaining(boolean raining);
    void setThundering(boolean thundering);
}
