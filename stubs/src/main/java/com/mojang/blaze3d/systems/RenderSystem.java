// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Render state: the current shader and blending; nothing reaches a GPU. */
public final class RenderSystem {
    private RenderSystem() {}

    private static Supplier<ShaderInstance> shader = () -> null;
    private static boolean blend;

    public static void setShader(Supplier<ShaderInstance> s) { shader = s; }

    public static ShaderInstance getShader() { return shader.get(); }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static boolean blending() { return blend; }
}
