/** Stand-in for brigadier's StringArgumentType: a word, quotable phrase or greedy string argument. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (type == StringType.GREEDY_PHRASE) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        }
        String value = type == StringType.SINGLE_WORD ? reader.readUnquotedString() : reader.readString();
        // Brigadier returns an empty word without error; this stub throws, so a word argument here
        // never parses to an empty string.
        if (value.isEmpty() && type == StringType.SINGLE_WORD) {
            throw reader.error("Expected a word");
        }
        return value;
    }

    @Override
    public String toString() {
        return "string(" + type + ")";
    }
}
