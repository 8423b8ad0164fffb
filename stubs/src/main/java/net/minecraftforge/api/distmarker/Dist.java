// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.api.distmarker;

/** Which side of the game this process is: the client (which also runs the integrated server) or a dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
