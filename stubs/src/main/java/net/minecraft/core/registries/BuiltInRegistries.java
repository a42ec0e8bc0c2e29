/** Stand-in for Minecraft's BuiltInRegistries (not served here): the global registries, created empty. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /** The registry of registries, keyed by each registry's name (e.g. minecraft:block). */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<Attribute> ATTRIBUTE = getOrCreate(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = getOrCreate(Registries.BLOCK);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = getOrCreate(Registries.CREATIVE_MODE_TAB);
    public static final Registry<EntityType<?>> ENTITY_TYPE = getOrCreate(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = getOrCreate(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = getOrCreate(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = getOrCreate(Registries.PARTICLE_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = getOrCreate(Registries.SOUND_EVENT);
    /** Data-driven in the real game: read from data/NAMESPACE/damage_type/*.json on the class path. */
    public static final Registry<DamageType> DAMAGE_TYPE = RegistryDataLoader.loadDamageTypes(getOrCreate(Registries.DAMAGE_TYPE));

    private BuiltInRegistries() {
    }

    /**
     * The registry named by {@code key}, created (and added to REGISTRY) on first request. Also serves
     * registries that are data-driven in the real game, such as damage types.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        Registry<?> existing = REGISTRY.get(key.location());
        if (existing != null) {
            return (Registry<T>) existing;
        }
        Registry<T> created = new Registry<>(key);
        REGISTRY.register(key.location(), created);
        return created;
    }
}
