/** Stand-in for Minecraft's TargetingConditions (not served here): conditions an entity must meet to be picked as a target. */
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    /**
     * Stores nothing in this stub, and test never checks line of sight; Minecraft checks it for
     * mob sources unless this is called.
     */
    public TargetingConditions ignoreLineOfSight() {
        return this;
    }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /** Whether {@code target} may be targeted by {@code source}; line of sight is not checked here. */
    public boolean test(@Nullable LivingEntity source, LivingEntity target) {
        if (source == target || target.isSpectator() || !target.isAlive()) {
            return false;
        }
        if (selector != null && !selector.test(target)) {
            return false;
        }
        if (isCombat && (target.isInvulnerable() || !target.isAttackable())) {
            return false;
        }
        if (source != null && range > 0.0) {
            double max = Math.max(range, 2.0);
            return source.distanceToSqr(target) <= max * max;
        }
        return true;
    }
}
