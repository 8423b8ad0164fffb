// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.item;

/** How rare an item is (it colours the item's name in the game). */
public enum Rarity {
    UNCOMMON
}
