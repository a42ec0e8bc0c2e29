package dev.solbevan.mo_mana.effect;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Entities that can carry a pending mana affliction and a slam mark.
 */
public interface ManaAfflicted {

    /**
     * The affliction carries the manipulation id, a duration in ticks and an amplifier; callers
     * here pass only positive durations and non-negative amplifiers.
     */
    void mo_mana$applyAffliction(ResourceLocation manipulation, int ticks, int amplifier);

    void mo_mana$markSlam(int ticks, @Nullable UUID attacker, double multiplier);
}
