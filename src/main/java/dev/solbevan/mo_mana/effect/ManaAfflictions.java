package dev.solbevan.mo_mana.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Applies mana afflictions to entities that can carry them. */
public final class ManaAfflictions {

    private ManaAfflictions() {
    }

    /** Stamp an affliction on the target; ignored for entities without affliction state or non-positive durations. */
    public static void apply(Entity target, ResourceLocation manipulation, int durationTicks, int strength) {
        // Non-positive durations are dropped here so a zero-tick affliction is never stamped.
        if (target instanceof ManaAfflicted stamped && durationTicks > 0) {
            // A negative strength is clamped to amplifier 0, so the amplifier handed on is never
            // below zero.
            stamped.mo_mana$applyAffliction(manipulation, durationTicks, Math.max(0, strength));
        }
    }
}
