/** Stand-in for brigadier's CommandDispatcher: holds the command tree, parses command lines against it and runs them. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Builds the literal and adds it (merging with any node of the same name) under the root. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} against the tree (nodes {@code source} may use) and runs the command of the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        return context.getCommand().run(context);
    }

    /**
     * Follows the reader down from {@code node}, trying each usable relevant child in turn; the first path that
     * reaches the end of the input at a node with a command wins, else the error that got furthest is thrown.
     */
    private CommandContext<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
        throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                // Brigadier reports a parse that ends without a command as "Unknown command".
                throw reader.error("Unknown or incomplete command");
            }
            return new CommandContext<>(source, reader.getString(), arguments, node.getCommand());
        }
        if (node != root) {
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                return parse(child, reader, source, childArguments);
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) {
                    best = e;
                }
            }
        }
        reader.setCursor(start);
        throw best != null ? best : reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    /** Completions for the last (partly typed) word of {@code input}, from the usable nodes the words before lead to. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        boolean advanced = true;
        while (advanced) {
            advanced = false;
            int start = reader.getCursor();
            for (CommandNode<S> child : node.getRelevantNodes(reader)) {
                if (!child.canUse(source)) {
                    continue;
                }
                Map<String, Object> childArguments = new HashMap<>(arguments);
                reader.setCursor(start);
                try {
                    child.parse(reader, childArguments);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                if (reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    node = child;
                    arguments = childArguments;
                    advanced = true;
                    break;
                }
            }
            if (!advanced) {
                reader.setCursor(start);
            }
        }
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        List<Suggestion> found = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                try {
                    found.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, reader.getCursor()))
                        .join().getList());
                } catch (CommandSyntaxException e) {
                    // a provider that cannot answer offers nothing
                }
            }
        }
        // Kept in node order with repeats here; brigadier merges suggestions sorted and without
        // duplicates.
        return CompletableFuture.completedFuture(new Suggestions(found));
    }
}
