// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus when one of the mod's configs is loaded or reloaded from its file. */
public class ModConfigEvent extends Event {
    public static class Loading extends ModConfigEvent {
    }

    public static class Reloading extends ModConfigEvent {
    }
}
