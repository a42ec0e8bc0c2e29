/** Stand-in for Minecraft's RegistryAccess (not served here): gives registries by their registry key. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    /** An access with no registries. */
    RegistryAccess EMPTY = new ImmutableRegistryAccess(Map.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>registry(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    /** An access over every registry created through BuiltInRegistries (including ones created later on demand). */
    static RegistryAccess fromBuiltIns() {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
                return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.get(registryKey.location()));
            }
        };
    }

    /** A fixed set of registries. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceLocation, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<ResourceLocation, Registry<?>> registries) {
            this.registries = new LinkedHashMap<>(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
            return Optional.ofNullable((Registry<E>) registries.get(registryKey.location()));
        }
    }
}
