// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network;

/** Told whether a sent packet went out. */
public interface PacketSendListener {
    default void onSuccess() { }
}
