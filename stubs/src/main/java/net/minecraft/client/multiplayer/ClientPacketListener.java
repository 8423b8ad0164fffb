// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.multiplayer;

/** The client's side of its connection to the server; the client has one while connected. */
public class ClientPacketListener {
}
