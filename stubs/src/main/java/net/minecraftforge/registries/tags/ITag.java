// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;

/** The values of one tag, as they are now. */
public interface ITag<V> extends Iterable<V> {
    boolean contains(V value);

    Stream<V> stream();
}
