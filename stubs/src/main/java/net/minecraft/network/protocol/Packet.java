// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message sent over a connection, handled by a listener of type T. */
public interface Packet<T extends PacketListener> { }
