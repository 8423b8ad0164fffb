// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite: here, the texture file it is cut from. */
public class TextureAtlasSprite {
    private final ResourceLocation texture;

    public TextureAtlasSprite(ResourceLocation texture) { this.texture = texture; }

    public ResourceLocation texture() { return texture; }
}
