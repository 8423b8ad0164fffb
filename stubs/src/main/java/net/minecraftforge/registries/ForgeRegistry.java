// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * A plain registry: a map in registration order, and tags as sets (nothing fills them here: tag
 * members come from the games' data, which the stand-in does not have).
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byKey = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<V, ResourceLocation> keyOf = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<TagKey<V>, Set<V>> tagged = new ConcurrentHashMap<>();

    @Override
    public void register(ResourceLocation key, V value) {
        V old = byKey.put(key, value);
        if (old != null) keyOf.remove(old);
        keyOf.put(value, key);
    }

    @Override public boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }
    @Override public V getValue(ResourceLocation key) { return byKey.get(key); }
    @Override public ResourceLocation getKey(V value) { return keyOf.get(value); }
    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(byKey.values()); }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }

    private Set<V> members(TagKey<V> tag) {
        return tagged.computeIfAbsent(tag, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private final ITagManager<V> tagManager = tag -> new ITag<V>() {
        @Override public boolean contains(V value) { return members(tag).contains(value); }
        @Override public Stream<V> stream() { return members(tag).stream(); }
        @Override public Iterator<V> iterator() { return members(tag).iterator(); }
    };

    @Override public ITagManager<V> tags() { return tagManager; }
}
