/** Stand-in for Architectury's TickEvent: per-tick server and level events. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public interface TickEvent {
    /** After each server tick. */
    Event<Server> SERVER_POST = EventFactory.createLoop();
    /** After each tick of one server level. */
    Event<ServerLevelTick> SERVER_LEVEL_POST = EventFactory.createLoop();

    @FunctionalInterface
    interface Server {
        void tick(MinecraftServer server);
    }

    @FunctionalInterface
    interface ServerLevelTick {
        void tick(ServerLevel level);
    }
}
