/** Stand-in for brigadier's CommandContext: the source plus the argument values parsed for one command run. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this(source, input, arguments, null);
    }

    /** A context whose parse ended at a node running {@code command}. */
    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        // The input string is dropped in this stub; brigadier's context keeps it for getInput().
        this.source = source;
        this.arguments = new LinkedHashMap<>(arguments);
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public S getSource() {
        return source;
    }

    /** The parsed value of the named argument, cast to {@code clazz}. */
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        if (value != null && !clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName()
                + ", not " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }
}
