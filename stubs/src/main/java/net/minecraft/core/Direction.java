// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core;

/** The six sides of a block. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
