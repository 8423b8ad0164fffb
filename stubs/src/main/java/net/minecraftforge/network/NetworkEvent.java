// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Network events; {@link Context} is what a message handler gets with its message. */
public class NetworkEvent extends Event {
    private static final Logger LOG = LoggerFactory.getLogger(NetworkEvent.class);

    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The player who sent the message, for a message to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /**
         * Runs the work on the game thread. Client and server share one thread here, so it runs
         * now; a failure is logged and ends the future, as it would not reach the sender either.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                LOG.error("Failed to process a network message's work", t);
                return CompletableFuture.failedFuture(t);
            }
        }

        /** setPacketHandled: every message reaches its handler here, so nothing reads the mark. */
        public void setPacketHandled(boolean handled) { }
    }
}
