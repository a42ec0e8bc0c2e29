/** Stand-in for Minecraft's HolderLookup (not served here): a HolderGetter over a registry. */
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** A lookup over one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    /** Gives the lookups of several registries (what save/load code receives). */
    interface Provider {
    }
}
