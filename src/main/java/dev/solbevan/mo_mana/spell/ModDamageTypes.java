/*
 * Names the mod's damage types by registry key and turns a key into a damage source at hit time.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ModDamageTypes {
    public static final ResourceKey<DamageType> IGNITE = key("ignite");
    public static final ResourceKey<DamageType> EXTRACT = key("extract");
    public static final ResourceKey<DamageType> DESTABILIZE = key("destabilize");
    public static final ResourceKey<DamageType> LIQUEFY = key("liquefy");
    public static final ResourceKey<DamageType> CONDENSE = key("condense");
    public static final ResourceKey<DamageType> MOBILIZE = key("mobilize");
    public static final ResourceKey<DamageType> PROJECT = key("project");
    public static final ResourceKey<DamageType> CATASTROPHE = key("catastrophe");

    private ModDamageTypes() {
    }

    /**
     * Each key pairs the damage-type registry with the mod's own id for the given path.
     */
    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, MoMana.id(path));
    }

    /**
     * Looks the type up in the world's live registry, so each key needs a matching damage type
     * registered there; an unknown key throws rather than returning a source. A null attacker
     * yields a source credited to no entity.
     */
    public static DamageSource source(Level world, ResourceKey<DamageType> key, @Nullable Entity attacker) {
        return new DamageSource(world.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(key), attacker);
    }
}
