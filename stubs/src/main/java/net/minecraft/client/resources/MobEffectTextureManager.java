// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

/** Effect icons: each effect's texture is textures/mob_effect/<id path>.png in its namespace. */
public class MobEffectTextureManager {
    /** get */
    public TextureAtlasSprite m_118732_(MobEffect effect) {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        return new TextureAtlasSprite(id == null ? null
                : new ResourceLocation(id.m_135827_(), "textures/mob_effect/" + id.m_135815_() + ".png"));
    }
}
