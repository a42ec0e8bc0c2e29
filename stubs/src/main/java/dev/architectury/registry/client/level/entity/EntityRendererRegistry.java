/** Stand-in for Architectury's EntityRendererRegistry (not served here): entity type to renderer provider. */
package dev.architectury.registry.client.level.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    /** Registered providers keyed by the (not yet resolved) entity type supplier. */
    private static final Map<Supplier<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static <T extends Entity> void register(Supplier<? extends EntityType<? extends T>> type,
                                                  EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The provider registered for {@code type}, or null. */
    public static EntityRendererProvider<?> providerFor(EntityType<?> type) {
        for (Map.Entry<Supplier<?>, EntityRendererProvider<?>> entry : PROVIDERS.entrySet()) {
            if (entry.getKey().get() == type) {
                return entry.getValue();
            }
        }
        return null;
    }
}
