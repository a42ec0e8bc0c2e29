/** Stand-in for Architectury's ClientTickEvent (not served here): client tick start/end events. */
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<Client> CLIENT_PRE = EventFactory.createLoop();
    Event<Client> CLIENT_POST = EventFactory.createLoop();

    @FunctionalInterface
    interface Client {
        void tick(Minecraft instance);
    }
}
