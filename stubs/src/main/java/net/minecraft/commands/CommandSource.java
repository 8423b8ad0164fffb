// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever runs a command and is told its feedback. */
public interface CommandSource {
    /** sendSystemMessage */
    void m_213846_(Component message);
}
