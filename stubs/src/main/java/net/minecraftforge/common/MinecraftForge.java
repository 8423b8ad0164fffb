// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: gameplay events (ticks, entities, players, server, commands). */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}
