/** Stand-in for Minecraft's DamageSources (not served here): makes damage sources from the damage type registry. */
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class DamageSources {
    @Nullable
    private final Registry<DamageType> registry;

    public DamageSources(RegistryAccess registryAccess) {
        this.registry = registryAccess == null ? null : registryAccess.<DamageType>registry(Registries.DAMAGE_TYPE).orElse(null);
    }

    /** The registered holder for a key, or an unregistered one named after the key when the registry lacks it. */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        if (registry != null && registry.containsKey(key)) {
            return registry.getHolderOrThrow(key);
        }
        // Without a registry or the key, this builds an unregistered type with the key's path as
        // its message id; Minecraft throws instead, and its message ids differ, for example mob
        // for mob_attack.
        return Holder.direct(new DamageType(key.location().getPath()));
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource fallingBlock(Entity entity) {
        return source(DamageTypes.FALLING_BLOCK, entity);
    }
}
