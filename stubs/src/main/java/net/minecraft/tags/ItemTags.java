// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Item tags. */
public final class ItemTags {
    private ItemTags() {}
    /** The item tag with that id. */
    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.m_203882_(ResourceKey.createRegistryKey(new ResourceLocation("item")), id);
    }
}
