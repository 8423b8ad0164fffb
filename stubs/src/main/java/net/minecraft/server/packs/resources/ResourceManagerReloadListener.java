// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.packs.resources;

/** A reload listener that works directly on the resource manager. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);

    @Override
    default void reload(ResourceManager manager) { m_6213_(manager); }
}
