// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

/** A registry: values by id, ids by value, and tags of values. */
public interface IForgeRegistry<V> extends Iterable<V> {
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The value registered under the id, or null. */
    V getValue(ResourceLocation key);

    /** The id of a registered value, or null. */
    ResourceLocation getKey(V value);

    Collection<V> getValues();

    ITagManager<V> tags();
}
