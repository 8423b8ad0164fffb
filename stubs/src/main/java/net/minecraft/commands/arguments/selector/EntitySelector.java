// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** Picks a player: @s (the source), @p (the source if a player, else the first player), @r (a random one) or a name. */
public class EntitySelector {
    private final String selector;

    public EntitySelector(String selector) { this.selector = selector; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = source.getServer().m_6846_().m_11314_();
        ServerPlayer found = switch (selector) {
            case "@s" -> source.getEntity() instanceof ServerPlayer p ? p : null;
            case "@p" -> source.getEntity() instanceof ServerPlayer p ? p : players.isEmpty() ? null : players.get(0);
            case "@r" -> players.isEmpty() ? null : players.get(ThreadLocalRandom.current().nextInt(players.size()));
            default -> source.getServer().m_6846_().getPlayerByName(selector);
        };
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
