// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

/** A registry's tags. */
public interface ITagManager<V> {
    /** The tag, empty when nothing carries it. */
    ITag<V> getTag(TagKey<V> name);
}
