/** Stand-in for Minecraft's EntityArgument: a player/entity selector argument; its parsed value is the matched players. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<Collection<ServerPlayer>> {
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** Any number of players. */
    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    public boolean isSingle() {
        return single;
    }

    public boolean isPlayersOnly() {
        return playersOnly;
    }

    /** The players the selector matched; fails when it matched none. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
        throws CommandSyntaxException {
        Collection<?> raw = context.getArgument(name, Collection.class);
        List<ServerPlayer> players = new ArrayList<>();
        for (Object entry : raw) {
            players.add((ServerPlayer) entry);
        }
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }
}
