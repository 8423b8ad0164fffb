// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core;

/** A registry of T; here only the type its keys name (the entries live in the host's registries). */
public interface Registry<T> {
}
