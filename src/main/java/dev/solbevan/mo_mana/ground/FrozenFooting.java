package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.world.entity.LivingEntity;

/**
 * Frozen ground makes footing slippery: an entity standing on it gets the configured
 * slipperiness instead of the block's own.
 */
public final class FrozenFooting {

    private FrozenFooting() {}

    /**
     * The slipperiness this entity should use this tick: the configured frozen-ground value where it
     * stands on frozen ground, {@code vanilla} everywhere else.
     */
    public static float slipperiness(LivingEntity entity, float vanilla) {
        // Only the topmost-priority condition counts, so frozen ground overlaid by a later field
        // of another type is not slippery.
        if (GroundEffects.isOn(entity, GroundEffectType.FROZEN)) {
            return (float) MoManaConfig.get().groundEffects.frozenSlipperiness;
        }
        return vanilla;
    }
}
