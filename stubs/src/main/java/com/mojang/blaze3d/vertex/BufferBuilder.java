// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Collects vertices between begin and the tesselator's end; they are drawn nowhere. */
public class BufferBuilder {
    private boolean building;
    private int vertices;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        building = true;
        vertices = 0;
    }

    /** vertex position under a matrix */
    public BufferBuilder m_252986_(Matrix4f pose, float x, float y, float z) { return this; }

    /** texture coordinates */
    public BufferBuilder m_7421_(float u, float v) { return this; }

    /** endVertex */
    public void m_5752_() { vertices++; }

    /** Ends the batch; returns the number of vertices it held. */
    int end() {
        building = false;
        return vertices;
    }

    public boolean building() { return building; }
}
