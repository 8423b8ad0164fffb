// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level.levelgen;

/** Height maps: the highest block of a kind in each column. */
public class Heightmap {
    public enum Types { MOTION_BLOCKING }
}
