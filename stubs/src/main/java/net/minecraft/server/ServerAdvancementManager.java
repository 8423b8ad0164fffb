// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The server's advancements by id. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public void add(Advancement advancement) { advancements.put(advancement.id(), advancement); }

    public Collection<Advancement> all() { return advancements.values(); }

    /** getAdvancement: null for an unknown id. */
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
