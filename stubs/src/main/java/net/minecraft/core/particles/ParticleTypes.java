// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** The particle types the mod names (ids follow the field names). */
public final class ParticleTypes {
    private ParticleTypes() {}
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_123813_"));
}
