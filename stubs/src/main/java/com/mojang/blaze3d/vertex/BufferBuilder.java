// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices between begin and the tesselator's end; they are drawn nowhere, so none is kept. */
public class BufferBuilder {
    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { }

    /** vertex position under a matrix */
    public BufferBuilder m_252986_(Matrix4f pose, float x, float y, float z) { return this; }

    /** texture coordinates */
    public BufferBuilder m_7421_(float u, float v) { return this; }

    /** endVertex */
    public void m_5752_() { }
}
