// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.packs.resources;

/** The resources of the loaded packs. */
@FunctionalInterface
public interface ResourceManager extends ResourceProvider { }
