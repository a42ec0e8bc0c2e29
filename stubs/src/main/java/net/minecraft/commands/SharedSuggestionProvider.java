/** Stand-in for Minecraft's SharedSuggestionProvider: helpers that turn candidate strings into suggestions. */
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** The names of the players online, offered where a player is expected. */
    Collection<String> getOnlinePlayerNames();

    /** Suggests every candidate that starts with what has been typed so far (case-insensitive). */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            // Prefix match only; Minecraft also matches after each '.' or '_'.
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
