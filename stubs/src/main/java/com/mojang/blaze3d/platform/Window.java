// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.platform;

/** The game window: a framebuffer size and a GUI scale; nothing is shown. */
public final class Window {
    private final int width, height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** The GUI scale. */
    public double m_85449_() { return guiScale; }

    /** GUI width: the framebuffer width divided by the scale, rounded up. */
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }

    /** GUI height. */
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
