/** Stand-in for Architectury's LifecycleEvent: server and level lifecycle events. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.level.ServerLevel;

public interface LifecycleEvent {
    /** A server level is being unloaded. */
    Event<ServerLevelState> SERVER_LEVEL_UNLOAD = EventFactory.createLoop();

    @FunctionalInterface
    interface ServerLevelState {
        void act(ServerLevel level);
    }
}
