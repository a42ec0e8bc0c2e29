/*
 * Drives each player's mana from server ticks and lifecycle events, and reaches a player's
 * ManaData through the ManaHolder cast. After every server tick, each online player has the regen
 * freeze matched to their pending-spell state, then their data ticked, then a sync sent only when
 * the data reports itself dirty. Joining and respawning force the next sync.
 */
package dev.solbevan.mo_mana.mana;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Entry point for mana reads and the player lifecycle hooks.
 */
public final class ManaManager {
    private ManaManager() {
    }

    /**
     * The {@link ManaData} for a player, via the {@link ManaHolder} interface.
     */
    public static ManaData of(Player player) {
        // A player that does not implement ManaHolder makes this cast throw ClassCastException.
        return ((ManaHolder) player).mo_mana$getManaData();
    }

    /**
     * Whether {@code amount} mana can be committed, accounting for the debt cap.
     */
    public static boolean canCommit(Player player, double amount) {
        // The 1.0e-6 slack absorbs floating-point rounding: with 10 castable, a request of
        // 10.0000005 is still allowed.
        return amount >= 0.0 && !Double.isNaN(amount) && amount <= of(player).getMaximumCastableMana() + 1.0e-6;
    }

    /**
     * Registers the per-tick drive and the player lifecycle hooks.
     */
    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                final ManaData data = of(player);
                final boolean pending = ServerCastingManager.isSpellPending(player);
                // Reconciled before tick so the regen attributes already carry or lack the freeze
                // modifier when tick reads the regen rate.
                ManaRegenFreeze.reconcile(player, pending);
                data.tick(pending);
                if (data.isDirty()) {
                    MoManaNetworking.syncMana(player);
                    // Clearing after the send stores the values just sent as the baseline that
                    // isDirty compares against next tick.
                    data.clearDirty();
                }
            }
        });
        PlayerEvent.PLAYER_JOIN.register(player -> of(player).markDirty());
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> {
            final ManaData copy = of(newPlayer);
            copy.copyFrom(of(oldPlayer));
            if (!wonGame) {
                // Runs after copyFrom, because the copy would otherwise overwrite the death reset
                // with the old player's state.
                copy.onDeath();
            }
        });
        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, conqueredEnd, removalReason) -> of(newPlayer).markDirty());
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                of(player).onDeath();
            }
            return EventResult.pass();
        });
    }
}
