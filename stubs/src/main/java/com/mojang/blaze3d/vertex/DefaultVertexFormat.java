// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.vertex;

/** The vertex formats the mod names. */
public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    /** Position + texture coordinates. */
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
}
