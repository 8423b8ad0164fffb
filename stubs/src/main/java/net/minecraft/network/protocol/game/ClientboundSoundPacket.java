// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound for the player to hear at a position. */
public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z,
                                     float volume, float pitch) implements Packet<PacketListener> { }
