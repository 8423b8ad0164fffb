// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's connection; becomes the player's connection when made. */
public class ServerGamePacketListenerImpl implements PacketListener {
    public final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        player.f_8906_ = this;
    }

    /** send */
    public void m_9829_(Packet<?> packet) { m_243119_(packet, null); }

    /** send, telling the listener (when not null) once it went out. */
    public void m_243119_(Packet<?> packet, PacketSendListener listener) { connection.send(packet, listener); }
}
