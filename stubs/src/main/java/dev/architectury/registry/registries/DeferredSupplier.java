/** Stand-in for Architectury's DeferredSupplier: a supplier of a registry entry that may not exist yet. */
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public interface DeferredSupplier<T> extends Supplier<T> {
    /** The id of the registry the entry lives in (e.g. minecraft:item). */
    ResourceLocation getRegistryId();

    /** The entry's own id. */
    ResourceLocation getId();

    /** Whether the entry is registered, so get() would succeed. */
    boolean isPresent();
}
