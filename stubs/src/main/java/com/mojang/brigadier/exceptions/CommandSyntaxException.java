/** Stand-in for brigadier's CommandSyntaxException: a command failed to parse or run. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
