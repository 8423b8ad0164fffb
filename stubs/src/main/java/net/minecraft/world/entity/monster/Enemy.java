// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
