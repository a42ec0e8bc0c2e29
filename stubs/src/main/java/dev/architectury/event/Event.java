/** Stand-in for Architectury's Event: a list of listeners plus an invoker that calls them. */
package dev.architectury.event;

public interface Event<T> {
    /** A listener-shaped object that, when called, calls every registered listener. */
    T invoker();

    void register(T listener);
}
