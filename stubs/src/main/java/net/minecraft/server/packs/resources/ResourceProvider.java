// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

/** Finds resources by id. */
@FunctionalInterface
public interface ResourceProvider {
    /** getResource: empty when there is no such resource. */
    Optional<Resource> m_213713_(ResourceLocation location);
}
