/*
 * Calls each listener whose type matches, in the order added, without NeoForge's priorities or
 * cancellation.
 */
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

/** Stand-in for NeoForge's event bus implementation (not served here): runs each listener whose type matches. */
public class EventBus implements IEventBus {

    private final List<Listener<?>> listeners = new ArrayList<>();

    private record Listener<T extends Event>(Class<T> type, Consumer<T> consumer) {
        void accept(Event event) {
            if (type.isInstance(event)) consumer.accept(type.cast(event));
        }
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener<>(eventType, listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener<?> listener : List.copyOf(listeners)) listener.accept(event);
        return event;
    }
}
