// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: the key mappings shown in the controls and read by the game (every mapping made is in KeyMapping.ALL). */
public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) { }
}
