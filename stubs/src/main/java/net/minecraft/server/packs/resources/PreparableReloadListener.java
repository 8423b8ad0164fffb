// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.packs.resources;

/** Told when the resources are (re)loaded. The stand-in reloads in one plain step. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
