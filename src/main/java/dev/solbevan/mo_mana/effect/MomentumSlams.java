package dev.solbevan.mo_mana.effect;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Marks targets with a timed slam ticket, optionally tied to the attacker.
 */
public final class MomentumSlams {

    private MomentumSlams() {
    }

    /** Stamp a slam ticket for {@code durationTicks} ticks. Entities without slam state are ignored. */
    public static void mark(Entity target, int durationTicks, @Nullable Entity attacker) {
        // The plain overload stamps a slam mark with a neutral 1.0 multiplier.
        mark(target, durationTicks, attacker, 1.0);
    }

    public static void mark(Entity target, int durationTicks, @Nullable Entity attacker, double multiplier) {
        if (target instanceof ManaAfflicted stamped && durationTicks > 0) {
            // Only the attacker's UUID is stored, so the mark holds no reference to the attacker
            // entity; a null attacker gives an unowned mark.
            stamped.mo_mana$markSlam(durationTicks, attacker == null ? null : attacker.getUUID(), multiplier);
        }
    }
}
