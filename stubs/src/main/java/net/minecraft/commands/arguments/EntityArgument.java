/** Stand-in for Minecraft's EntityArgument: a player selector argument (a name, @s, @p or @a), found when it is read. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    /**
     * Unlike Minecraft, which keeps the playersOnly flag, this stub drops it without storing it.
     */
    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
    }

    /** Any number of players. */
    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    /** The players the selector matched; fails when it matched none. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
        throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    /** Reads {@code @s}, {@code @p}, {@code @a} (refused for a single player) or a player name. */
    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("spa".indexOf(kind) < 0 || (reader.canRead() && reader.peek() != ' ')) {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '" + reader.getRemaining().split(" ")[0] + "'");
            }
            if (single && kind == 'a') {
                reader.setCursor(start);
                throw reader.error("Only one player is allowed, but the provided selector allows more than one");
            }
            return new EntitySelector(kind, null);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw reader.error("Expected a player name or selector");
        }
        return new EntitySelector((char) 0, name);
    }

    /** The online players' names and the selectors. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>();
        if (context.getSource() instanceof SharedSuggestionProvider source) {
            options.addAll(source.getOnlinePlayerNames());
        }
        options.addAll(List.of("@a", "@p", "@s"));
        return SharedSuggestionProvider.suggest(options, builder);
    }
}
