// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** A particle type without parameters, named by its id. */
public class SimpleParticleType implements ParticleOptions {
    private final ResourceLocation id;
    public SimpleParticleType(ResourceLocation id) { this.id = id; }
    @Override public String toString() { return id.toString(); }
}
