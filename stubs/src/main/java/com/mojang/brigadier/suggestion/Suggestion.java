/** Stand-in for brigadier's Suggestion: one completion text replacing the input from a start offset. */
package com.mojang.brigadier.suggestion;

/**
 * Only a start offset; brigadier's Suggestion holds a StringRange and a tooltip.
 */
public record Suggestion(int start, String text) {
    public String getText() {
        return text;
    }
}
