/** Stand-in for Architectury's EntityAttributeRegistry: hands each type's attributes to DefaultAttributes once the type exists. */
package dev.architectury.registry.level.entity;

import java.util.function.Supplier;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class EntityAttributeRegistry {
    private EntityAttributeRegistry() {
    }

    /** A deferred type gets its attributes when it is registered (at once if it already is); a plain supplier at once. */
    @SuppressWarnings("unchecked")
    public static void register(Supplier<? extends EntityType<? extends LivingEntity>> type,
                                Supplier<AttributeSupplier.Builder> attribute) {
        if (type instanceof RegistrySupplier<?> deferred) {
            deferred.listen(value -> DefaultAttributes.put((EntityType<? extends LivingEntity>) value, attribute.get().build()));
        } else {
            DefaultAttributes.put(type.get(), attribute.get().build());
        }
    }
}
