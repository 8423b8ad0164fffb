// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.protocol;

/** Which way a connection's packets travel. */
public enum PacketFlow { CLIENTBOUND }
