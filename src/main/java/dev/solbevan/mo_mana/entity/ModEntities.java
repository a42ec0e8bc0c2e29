/*
 * Registers the mod's two entity types through an Architectury deferred register and binds the
 * conjured type to its attribute builder. The static fields only queue suppliers, and the entity
 * types exist only after register() runs during mod setup.
 */
package dev.solbevan.mo_mana.entity;

import dev.architectury.registry.level.entity.EntityAttributeRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {

    /**
     * A deferred register keyed by the mod id, so each entry registers under the mod's namespace.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(MoMana.MOD_ID, Registries.ENTITY_TYPE);

    /**
     * A 0.5-block box that sends position updates every tick and is tracked out to 96 blocks.
     */
    public static final RegistrySupplier<EntityType<SpellProjectileEntity>> SPELL_PROJECTILE = register(
            "spell_projectile",
            () -> EntityType.Builder.<SpellProjectileEntity>of(SpellProjectileEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .build("spell_projectile"));

    /**
     * A 0.7-block base box, resized later by the SCALE attribute that conjureFrom sets per tier.
     */
    public static final RegistrySupplier<EntityType<ConjuredEntity>> CONJURED = register(
            "conjured",
            () -> EntityType.Builder.<ConjuredEntity>of(ConjuredEntity::new, MobCategory.MISC)
                    .sized(0.7F, 0.7F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("conjured"));

    private ModEntities() {
    }

    private static <T extends Entity> RegistrySupplier<EntityType<T>> register(String path, Supplier<EntityType<T>> type) {
        return ENTITIES.register(MoMana.id(path), type);
    }

    /**
     * Entity types are registered first, then the conjured type's attributes; this type needs
     * attributes because it is a living mob.
     */
    public static void register() {
        ENTITIES.register();
        EntityAttributeRegistry.register(CONJURED, ConjuredEntity::createConjuredAttributes);
    }
}
