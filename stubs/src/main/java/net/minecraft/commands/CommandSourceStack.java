// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

/**
 * Who runs a command, where, and with which permission level (0 = everyone, 2 = operator
 * commands, 4 = owner). Feedback goes to the source: a player gets it in chat.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, Entity entity,
                              MinecraftServer server) {
        this.source = source;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
    }

    public Entity getEntity() { return entity; }
    public MinecraftServer getServer() { return server; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    @Override
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendSuccess: the message goes to the source; allowLogging is kept for callers, the stand-in tells no one else. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { source.m_213846_(message.get()); }

    /** sendFailure: the message goes to the source in red. */
    public void m_81352_(Component message) {
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
