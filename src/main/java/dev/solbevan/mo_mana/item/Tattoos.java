package dev.solbevan.mo_mana.item;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Hooks tattoo lifecycle events.
 */
public final class Tattoos {
    private Tattoos() {
    }

    public static TattooData of(Player player) {
        return ((TattooHolder) player).mo_mana$getTattoos();
    }

    public static void registerLifecycleHooks() {
        // Apply queued attribute changes once a tick, and resync the client when flagged.
        TickEvent.SERVER_POST.register(server -> {
            // Runs after each server tick. Queued attribute changes land at most one tick late,
            // and a client sync is sent only when flagged.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                TattooData data = of(player);
                data.applyIfDirty();
                if (data.consumeSyncFlag()) {
                    MoManaNetworking.syncTattoos(player);
                }
            }
        });

        // Marked dirty on join so the saved tattoos are reapplied as attribute modifiers.
        PlayerEvent.PLAYER_JOIN.register(player -> of(player).markDirty());

        // Carry tattoos over to the cloned player, and re-apply them after respawn.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> of(newPlayer).copyFrom(of(oldPlayer)));
        // The new player entity starts without the modifiers, so it is marked dirty to reapply
        // them on the next tick.
        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, conqueredEnd, removalReason) -> of(newPlayer).markDirty());

        // Let the tattoo data react to the player's death.
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                of(player).onDeath();
            }
            // Always passes, so the death itself is never cancelled.
            return EventResult.pass();
        });
    }
}
