// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.network;

/** Which way a play-phase message travels. */
public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
