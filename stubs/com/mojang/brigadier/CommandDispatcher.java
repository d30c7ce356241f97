// Stand-in for Brigadier (not the real thing): only what Magical Chalk calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a command line against the registered tree and runs the command of the last node.
 * At each step a literal child that matches the next word wins over argument children (only
 * the literal is tried then); each node's requirement is checked against the source.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        // Arguments are kept as bare parsed values by name, without the text ranges Brigadier
        // records for each parsed argument.
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        CommandNode<S> last = parse(root, reader, source, arguments, error);
        if (last == null) {
            throw error[0] != null ? error[0]
                    : new CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.getCursor());
        }
        return last.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Returns the node whose command runs for the rest of the input, or null. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> arguments, CommandSyntaxException[] error) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return node;
            }
            error[0] = new CommandSyntaxException("Unknown or incomplete command, see below for error",
                    reader.getString(), reader.getCursor());
            return null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                error[0] = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        reader.getString(), reader.getCursor());
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        String word = nextWord(reader);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.isLiteral()) {
                    candidates.add(child);
                }
            }
        }
        error[0] = null;
        // Takes the first usable candidate, in child order, whose subtree reaches a command and
        // stops there; Brigadier parses every candidate and ranks the results, preferring ones
        // that consume all of the input.
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(arguments);
            try {
                if (child.isLiteral()) {
                    reader.setCursor(start + word.length());
                } else {
                    attempt.put(child.getName(), child.getType().parse(reader));
                }
            } catch (CommandSyntaxException e) {
                error[0] = e;
                continue;
            }
            CommandNode<S> found = parse(child, reader, source, attempt, error);
            if (found != null) {
                arguments.putAll(attempt);
                return found;
            }
        }
        reader.setCursor(start);
        if (error[0] == null) {
            error[0] = new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error"
                    : "Incorrect argument for command", reader.getString(), start);
        }
        return null;
    }

    private static String nextWord(StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        return space < 0 ? rest : rest.substring(0, space);
    }
}
