// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first, LOWEST last. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
