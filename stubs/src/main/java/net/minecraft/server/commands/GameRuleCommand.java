// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

/** /gamerule <rule> [value] (op): shows a game rule of the world, or sets it. */
public class GameRuleCommand {
    private GameRuleCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2));
        for (GameRules.Key<?> key : GameRules.keys())
            root.then(Commands.m_82127_(key.getId()).executes(ctx -> query(ctx.getSource(), key))
                    .then(Commands.m_82129_("value", StringArgumentType.word())
                            .executes(ctx -> set(ctx.getSource(), key, StringArgumentType.getString(ctx, "value")))));
        dispatcher.register(root);
    }

    private static <T extends GameRules.Value<T>> GameRules.Value<T> rule(CommandSourceStack source, GameRules.Key<T> key) {
        return source.getServer().m_129783_().m_46469_().m_46170_(key);
    }

    private static int query(CommandSourceStack source, GameRules.Key<?> key) {
        String value = rule(source, key).serialize();
        source.m_288197_(() -> Component.m_237113_("Gamerule " + key.getId() + " is currently set to: " + value), false);
        return 1;
    }

    private static int set(CommandSourceStack source, GameRules.Key<?> key, String text) {
        GameRules.Value<?> value = rule(source, key);
        if (!value.deserialize(text, source.getServer())) {
            source.m_81352_(Component.m_237113_("Invalid value for gamerule " + key.getId() + ": " + text));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Gamerule " + key.getId() + " is now set to: " + value.serialize()), false);
        return 1;
    }
}
