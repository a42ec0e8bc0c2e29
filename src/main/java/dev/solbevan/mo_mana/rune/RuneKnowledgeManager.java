package dev.solbevan.mo_mana.rune;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Server-wide entry point for the rune knowledge: seeds STARTING runes and re-syncs a player's
 * set to their client whenever it changed.
 */
public final class RuneKnowledgeManager {

    private RuneKnowledgeManager() {
    }

    /** The player's knowledge set. */
    public static RuneKnowledge of(Player player) {
        // The cast fails at runtime for any player object that lacks the holder interface.
        return ((RuneKnowledgeHolder) player).mo_mana$getRuneKnowledge();
    }

    /** Whether {@code player} knows {@code rune}. */
    public static boolean knows(Player player, RuneDefinition rune) {
        return of(player).knowsRune(rune);
    }

    /**
     * Wires seeding + sync: on each server tick seed STARTING runes for every player and push any
     * pending knowledge change.
     */
    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                RuneKnowledge knowledge = of(player);
                // Seeding guards itself on a once-ever `seeded` flag, so it's safe to call every tick.
                // A newly-seeded set is dirty, so the flush below sends it this same tick.
                knowledge.ensureSeeded();
                if (knowledge.isDirty()) {
                    MoManaNetworking.syncRuneKnowledge(player);
                    // The flag is cleared only after sending, so a change made during sync is lost
                    // only if it lands between the two calls.
                    knowledge.clearDirty();
                }
            }
        });

        // Force a resync on join.
        PlayerEvent.PLAYER_JOIN.register(player -> {
            RuneKnowledge knowledge = of(player);
            // Seeded here too, so the first login sync already has the starting runes.
            knowledge.ensureSeeded();
            knowledge.markDirty();
        });

        // Carry knowledge across a player clone onto the new player object, then resync on respawn.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) ->
                of(newPlayer).copyFrom(of(oldPlayer)));
        // Clone copies the data but is not enough on its own; respawn marks it again so the new
        // player object gets synced.
        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, conqueredEnd, removalReason) ->
                of(newPlayer).markDirty());
    }
}
