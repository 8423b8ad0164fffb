// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** An advancement, known by its id. */
public class Advancement {
    private final ResourceLocation id;
    public Advancement(ResourceLocation id) { this.id = id; }
    public ResourceLocation id() { return id; }
    @Override public String toString() { return "Advancement{" + id + "}"; }
}
