/** Stand-in for Minecraft's EntitySelector: a parsed player selector (a name, @s, @p or @a) found on the source's server. */
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final char kind;
    private final String playerName;

    /** {@code kind} is 's', 'p' or 'a' for a selector, or 0 with the {@code playerName} to look up. */
    public EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    /**
     * The online players selected: @a all of them, @s the source's own player, @p the one nearest the source's
     * position, a name the player of that name (case-insensitive); empty when none matches.
     */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (kind) {
            case 'a':
                return online;
            case 's':
                return source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            case 'p':
                return online.stream()
                    .min(Comparator.comparingDouble(player -> player.distanceToSqr(source.getPosition())))
                    .map(List::of).orElse(List.of());
            default:
                ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(playerName);
                return named == null ? List.of() : List.of(named);
        }
    }

    @Override
    public String toString() {
        return kind == 0 ? playerName : "@" + kind;
    }
}
