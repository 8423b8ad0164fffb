// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The vanilla items the mod names. */
public final class Items {
    private Items() {}

    private static final Map<String, Item> BY_NAME = new LinkedHashMap<>();
    /** Path (under "minecraft") -> item, for the host to enter into the item registry. */
    public static final Map<String, Item> REGISTERED = Collections.unmodifiableMap(BY_NAME);

    /** air */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** iron_sword */
    public static final Item f_42383_ = register("iron_sword", new Item(new Item.Properties().m_41487_(1)));
    /** stick */
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));

    private static Item register(String name, Item item) {
        BY_NAME.put(name, item);
        return item;
    }
}
