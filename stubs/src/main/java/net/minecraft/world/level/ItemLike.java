// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (an Item is its own). */
public interface ItemLike {
    Item asItem();
}
