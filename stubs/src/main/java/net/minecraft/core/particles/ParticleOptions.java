// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core.particles;

/** What a particle effect sends. */
public interface ParticleOptions {
}
