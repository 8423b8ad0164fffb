// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world;

/** The outcome of using an item. */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS
}
