/** Stand-in for Architectury's KeyMappingRegistry (not served here): remembers registered key mappings. */
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistry {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {}

    public static void register(KeyMapping mapping) {
        // Only kept here; Architectury registers the mapping with the loader.
        MAPPINGS.add(mapping);
    }
}
