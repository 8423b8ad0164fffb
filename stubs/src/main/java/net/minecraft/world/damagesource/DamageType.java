// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.damagesource;

/** A kind of damage; its message id names it in death messages. */
public record DamageType(String msgId, float exhaustion) {
}
