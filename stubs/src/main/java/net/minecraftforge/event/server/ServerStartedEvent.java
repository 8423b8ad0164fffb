// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted once the server has started and its levels are loaded. */
public class ServerStartedEvent extends Event {
}
