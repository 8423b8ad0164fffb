// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** One player, by name or by the selectors @s, @p and @r. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() { }

    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String type = reader.canRead() ? String.valueOf(reader.read()) : "";
            if (!type.equals("s") && !type.equals("p") && !type.equals("r")) {
                reader.setCursor(start);
                throw new CommandSyntaxException(type.equals("a") || type.equals("e")
                        ? "Only one player is allowed, but the provided selector allows more than one"
                        : "Unknown selector type '@" + type + "'", reader.getString(), start);
            }
            // Unlike the game's selector parser, nothing after the type letter is read here, so
            // options in brackets such as [limit=1] stay unread in the reader.
            return new EntitySelector("@" + type);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        return new EntitySelector(name);
    }
}
