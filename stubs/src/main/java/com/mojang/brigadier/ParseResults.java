// Stand-in for the host (Brigadier): plain, written from the mod's calls; not the library.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/** How far the input was parsed: the last node reached, the values read, and the first error met. */
public class ParseResults<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final CommandNode<S> node;
    private final int cursor;
    private final CommandSyntaxException error;

    public ParseResults(S source, String input, Map<String, Object> arguments, CommandNode<S> node, int cursor,
                        CommandSyntaxException error) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.node = node;
        this.cursor = cursor;
        this.error = error;
    }

    public String getInput() { return input; }
    public CommandNode<S> getNode() { return node; }
    public int getCursor() { return cursor; }
    public CommandSyntaxException getError() { return error; }
    /** True when the whole input was read. */
    public boolean isComplete() { return cursor >= input.length(); }
    public CommandContext<S> getContext() { return new CommandContext<>(source, arguments); }
}
