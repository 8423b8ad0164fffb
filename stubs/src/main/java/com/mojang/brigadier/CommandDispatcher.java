// Stand-in for the host (Brigadier): plain, written from the mod's calls; not the library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs typed commands against it. Words are separated by one space; at
 * each node a literal child matching the next word is taken, otherwise each argument child is tried
 * and the parse reaching furthest wins.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.getInput();
        if (!parse.isComplete()) {
            if (parse.getError() != null) throw parse.getError();
            throw new CommandSyntaxException(parse.getNode() == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command",
                    input, parse.getCursor());
        }
        Command<S> command = parse.getNode().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        return command.run(parse.getContext());
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new LinkedHashMap<>(), source);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, Map<String, Object> arguments, S source) {
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR)
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
            } catch (CommandSyntaxException e) {
                // Only the first failing child's error is kept. Brigadier keeps one error per
                // node, and its execute throws that error only when there is exactly one, giving a
                // generic unknown-command or unknown-argument error otherwise.
                if (error == null) error = e;
                continue;
            }
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = child.getChildren().isEmpty()
                        ? new ParseResults<>(source, reader.getString(), childArguments, child, reader.getCursor(), null)
                        : parseNodes(child, reader, childArguments, source);
            } else {
                result = new ParseResults<>(source, reader.getString(), childArguments, child, reader.getCursor(), null);
            }
            if (best == null || score(result) > score(best)
                    || score(result) == score(best) && result.getCursor() > best.getCursor()) best = result;
        }
        return best != null ? best
                : new ParseResults<>(source, original.getString(), arguments, node, original.getCursor(), error);
    }

    /**
     * Brigadier ranks candidates only by whether they used up the input and then by whether they
     * hold errors. Here a complete parse ending on a node with a command wins, and ties go to the
     * furthest cursor.
     */
    private static int score(ParseResults<?> r) {
        return (r.isComplete() ? 2 : 0) + (r.isComplete() && r.getNode().getCommand() != null ? 1 : 0);
    }

    /** A literal child matching the next word, else every non-literal child. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(ARGUMENT_SEPARATOR_CHAR);
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().equals(word)) return List.of(child);
            } else {
                out.add(child);
            }
        }
        return out;
    }
}
