// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.shaders;

/** A shader uniform: it keeps the last values set. */
public class Uniform {
    private final float[] values = new float[4];

    public void m_5985_(float a) { values[0] = a; }

    public void m_7971_(float a, float b) { values[0] = a; values[1] = b; }

    public void m_5889_(float a, float b, float c) { values[0] = a; values[1] = b; values[2] = c; }
}
