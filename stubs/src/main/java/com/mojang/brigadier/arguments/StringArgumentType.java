// Stand-in for the host (Brigadier): plain, written from the mod's calls; not the library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One word, or all of the rest of the input. */
public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    public static StringArgumentType greedyString() { return new StringArgumentType(StringType.GREEDY_PHRASE); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text;
        if (type == StringType.GREEDY_PHRASE) {
            text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            text = reader.readUnquotedString();
        }
        // An empty word or an empty rest of input throws here, while in Brigadier both types
        // return the empty string without an error.
        if (text.isEmpty()) throw new CommandSyntaxException("Expected string", reader.getString(), start);
        return text;
    }
}
