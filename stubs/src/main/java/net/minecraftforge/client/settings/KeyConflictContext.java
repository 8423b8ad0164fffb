// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.client.settings;

/** Where a key mapping applies. */
public enum KeyConflictContext {
    /** While playing, with no screen open. */
    IN_GAME
}
