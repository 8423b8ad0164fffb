// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core;

/** The sides of a block (the mod only passes null for one). */
public enum Direction {
}
