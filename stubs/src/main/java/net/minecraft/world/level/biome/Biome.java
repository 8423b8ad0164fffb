// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome: its base temperature and whether it has rain or snow. */
public class Biome {
    private final float temperature;
    private final boolean precipitation;

    public Biome(float temperature, boolean precipitation) {
        this.temperature = temperature;
        this.precipitation = precipitation;
    }

    /** getBaseTemperature */
    public float m_47554_() { return temperature; }
    /** hasPrecipitation */
    public boolean m_264473_() { return precipitation; }
    /** coldEnoughToSnow: precipitation falls as snow below 0.15. */
    public boolean m_198904_(BlockPos pos) { return temperature < 0.15f; }
}
