// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The single-player server running inside the client. */
public class IntegratedServer extends MinecraftServer {
}
