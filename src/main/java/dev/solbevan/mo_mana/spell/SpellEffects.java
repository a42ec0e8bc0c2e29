package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers for spell effects: area queries, falloff, damage, knockback and status effects.
 */
public final class SpellEffects {
    private SpellEffects() {
    }

    /**
     * Alive, non-spectator entities within {@code radius} of {@code center} (sphere, not box).
     *
     * <p>
     * The caster is excluded.
     */
    public static List<Entity> entitiesAround(ServerLevel world, ServerPlayer caster, Vec3 center, double radius) {
        // The box is only a coarse first pass; the predicate cuts it down to a sphere.
        AABB box = new AABB(center.subtract(radius, radius, radius), center.add(radius, radius, radius));

        // Passing the caster as the excluded entity keeps the caster out of the results.
        return world.getEntities(caster, box, entity -> entity.isAlive() && !entity.isSpectator() && entity.distanceToSqr(center) <= radius * radius);
    }

    /**
     * Effect intensity at the entity's distance from {@code center}; see
     * {@link #falloff(double, double)}.
     */
    public static double falloff(Vec3 center, Entity entity, double radius) {
        return falloff(Math.sqrt(entity.distanceToSqr(center)), radius);
    }

    /**
     * Effect intensity at {@code distance}: full inside the configured core share of the radius,
     * then linearly down to the configured edge intensity, and zero at or beyond the radius. A
     * non-positive radius gives full intensity.
     */
    public static double falloff(double distance, double radius) {
        if (radius <= 0.0) return 1.0;
        if (distance >= radius) return 0.0;

        MoManaConfig.Scaling cfg = MoManaConfig.get().scaling;
        // The core is capped at 0.99 so that the 1 - core divisor below never reaches zero.
        double core = Math.min(0.99, Math.max(0.0, cfg.falloffFullRadiusShare));
        double edge = Math.min(1.0, Math.max(0.0, cfg.falloffEdgeIntensity));
        double reach = distance / radius;
        if (reach <= core) return 1.0; // inside the core, full intensity
        // linear from full at the core boundary to the edge intensity at the radius
        double beyondCore = (reach - core) / (1.0 - core);
        // Example: core 0.5, edge 0.2, reach 0.75 gives beyondCore 0.5 and an intensity of 0.6.
        return 1.0 - (1.0 - edge) * beyondCore;
    }

    /**
     * Deals {@code amount} damage from {@code source}; non-positive amounts do nothing.
     */
    public static void damage(Entity target, DamageSource source, double amount) {
        if (amount > 0.0) {
            target.hurt(source, (float) amount);
        }
    }

    /**
     * Shoves {@code target} away from {@code from} with the given strength plus a vertical boost;
     * straight up when the target sits on {@code from}.
     */
    public static void push(Entity target, Vec3 from, double strength, double verticalBoost) {
        Vec3 delta = target.position().subtract(from);
        // A target at the source has no direction, so it is pushed straight up.
        if (delta.lengthSqr() < 1.0e-4) {
            delta = new Vec3(0.0, 1.0, 0.0);
        }
        Vec3 push = delta.normalize().scale(strength).add(0.0, verticalBoost, 0.0);
        target.push(push.x, push.y, push.z);
        // Without this flag the pushed velocity does not reach the client.
        target.hurtMarked = true;
    }

    /**
     * Applies a status effect to a living target.
     *
     * <p>
     * On a non-living entity or a non-positive duration this is a deliberate no-op: spells call it unconditionally.
     */
    public static void applyStatus(Entity target, Holder<MobEffect> effect, int durationTicks, int amplifier) {
        if (target instanceof LivingEntity living && durationTicks > 0) {
            living.addEffect(new MobEffectInstance(effect, durationTicks, amplifier));
        }
    }
}
