// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network;

/** The end of a connection that packets are handled by. */
public interface PacketListener { }
