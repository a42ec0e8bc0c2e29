/** Stand-in for Architectury's PlayerEvent: server-side player lifecycle events. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public interface PlayerEvent {
    Event<PlayerJoin> PLAYER_JOIN = EventFactory.createLoop();
    Event<PlayerQuit> PLAYER_QUIT = EventFactory.createLoop();
    Event<PlayerRespawn> PLAYER_RESPAWN = EventFactory.createLoop();
    /** The old player's data may be copied to its replacement (respawn or leaving the End). */
    Event<PlayerClone> PLAYER_CLONE = EventFactory.createLoop();

    @FunctionalInterface
    interface PlayerJoin {
        void join(ServerPlayer player);
    }

    @FunctionalInterface
    interface PlayerQuit {
        void quit(ServerPlayer player);
    }

    @FunctionalInterface
    interface PlayerRespawn {
        void respawn(ServerPlayer newPlayer, boolean conqueredEnd, Entity.RemovalReason removalReason);
    }

    @FunctionalInterface
    interface PlayerClone {
        void clone(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean wonGame);
    }
}
