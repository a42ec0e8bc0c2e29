/** Stand-in for Architectury's DeferredSupplier: a supplier of a registry entry that may not exist yet. */
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public interface DeferredSupplier<T> extends Supplier<T> {
    /** Whether the entry is registered, so get() would succeed. */
    boolean isPresent();
}
