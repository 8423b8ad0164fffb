// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** A server message for the player: chat when overlay is false, the action bar when true. */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<PacketListener> { }
