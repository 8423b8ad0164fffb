// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages. Client and server run in one process here: a message is
 * written by its encoder after its index byte, and the bytes are read back by the decoder
 * registered for that index and handed to its handler on the other side.
 */
public class SimpleChannel {
    private static final Logger LOG = LoggerFactory.getLogger(SimpleChannel.class);

    /**
     * The server player whose client runs in this process, or null when none is connected:
     * messages to clients reach only it, and messages to the server are sent as it.
     */
    public static Supplier<ServerPlayer> localPlayer = () -> null;

    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final boolean versionsAccepted;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean versionsAccepted) {
        this.name = name;
        this.versionsAccepted = versionsAccepted;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(messageType))
            throw new IllegalArgumentException("Duplicate message " + index + " / " + messageType.getName() + " on " + name);
        Codec<MSG> c = new Codec<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, c);
        byType.put(messageType, c);
    }

    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = localPlayer.get();
        if (sender != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer client = localPlayer.get();
        if (client != null && target.reaches(client)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        Codec<MSG> out = (Codec<MSG>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (!versionsAccepted) return;
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(out.index());
        out.encoder().accept(message, buf);

        FriendlyByteBuf in = new FriendlyByteBuf(buf.toByteArray());
        Codec<Object> c = (Codec<Object>) byIndex.get(in.readByte() & 0xFF);
        if (c.direction().isPresent() && c.direction().get() != direction) {
            LOG.warn("Dropped {} on {}: registered for {}, sent {}", c.type().getName(), name, c.direction().get(), direction);
            return;
        }
        Object decoded = c.decoder().apply(in);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        c.handler().accept(decoded, () -> ctx);
    }
}
