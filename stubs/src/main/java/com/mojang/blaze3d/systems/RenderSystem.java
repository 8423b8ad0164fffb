// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Render state; nothing reaches a GPU and nothing here reads it back, so none is kept. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void setShader(Supplier<ShaderInstance> s) { }

    public static void enableBlend() { }

    public static void disableBlend() { }
}
