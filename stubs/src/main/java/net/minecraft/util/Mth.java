// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {}
    /** clamp */
    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
}
