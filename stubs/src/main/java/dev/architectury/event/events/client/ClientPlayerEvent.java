/** Stand-in for Architectury's ClientPlayerEvent (not served here): local player join/quit events. */
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

public interface ClientPlayerEvent {
    Event<ClientPlayerJoin> CLIENT_PLAYER_JOIN = EventFactory.createLoop();
    /**
     * There is no CLIENT_PLAYER_RESPAWN event, unlike Architectury's ClientPlayerEvent.
     */
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.createLoop();

    @FunctionalInterface
    interface ClientPlayerJoin {
        void join(LocalPlayer player);
    }

    @FunctionalInterface
    interface ClientPlayerQuit {
        void quit(@Nullable LocalPlayer player);
    }
}
