// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

import java.util.function.Consumer;

/**
 * One end of a network connection, in process: each packet sent is handed to the receiver (the
 * other side), or dropped when there is none.
 */
public class Connection {
    private Consumer<Packet<?>> receiver;

    public Connection(PacketFlow receiving) { }

    public void setReceiver(Consumer<Packet<?>> receiver) { this.receiver = receiver; }

    public void send(Packet<?> packet, PacketSendListener listener) {
        if (receiver == null) return;
        receiver.accept(packet);
        if (listener != null) listener.onSuccess();
    }
}
