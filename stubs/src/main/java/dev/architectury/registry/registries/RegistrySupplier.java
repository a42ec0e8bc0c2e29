/** Stand-in for Architectury's RegistrySupplier: a deferred entry that is also a Holder once registered. */
package dev.architectury.registry.registries;

import java.util.function.Consumer;

import net.minecraft.core.Holder;

public interface RegistrySupplier<T> extends DeferredSupplier<T>, Holder<T> {
    /** Runs {@code callback} with the value once it is registered (at once if it already is). */
    void listen(Consumer<T> callback);
}
