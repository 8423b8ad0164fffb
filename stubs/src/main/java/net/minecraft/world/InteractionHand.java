// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world;

/** The hand an item is held in or used with. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
