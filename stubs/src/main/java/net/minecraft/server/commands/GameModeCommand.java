// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** /gamemode <mode> (op): sets the game mode of the player who runs it. */
public class GameModeCommand {
    private GameModeCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2));
        for (GameType mode : GameType.values()) {
            String name = mode.name().toLowerCase();
            root.then(Commands.m_82127_(name).executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_81375_();
                if (!p.m_143403_(mode)) return 0;
                String shown = name.substring(0, 1).toUpperCase() + name.substring(1);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Set own game mode to " + shown + " Mode"), true);
                return 1;
            }));
        }
        dispatcher.register(root);
    }
}
