// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Which players a message from the server goes to. */
public class PacketDistributor<T> {
    /** The one player given. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, p) -> p == target);
    /** The entity itself if it is a player, and the players that see it (those in its level). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((e, p) -> p == e || p.m_9236_() == e.m_9236_());

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(p -> reaches.test(input.get(), p));
    }

    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        private PacketTarget(Predicate<ServerPlayer> reaches) { this.reaches = reaches; }

        /** Whether the message goes to this player. */
        public boolean reaches(ServerPlayer player) { return reaches.test(player); }
    }
}
