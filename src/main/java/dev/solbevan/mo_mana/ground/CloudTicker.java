/*
 * Runs the server-side cloud pulses. tick returns early when the world has no fields or when the
 * game time is not a multiple of the configured pulse interval. Otherwise it copies the shared
 * per-world field list under its lock and passes each field with an active cloud to pulse. pulse
 * finds the living entities inside that cloud and applies the downpour or blizzard effects to
 * them.
 */
package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side cloud pulses: every {@code cloudPulseTicks}, each active cloud acts on the living
 * entities inside it. A downpour puts out fire and applies {@code liquefy}; a blizzard freezes and
 * slows them and applies {@code extract}.
 */
public final class CloudTicker {

    private CloudTicker() {}

    public static void tick(ServerLevel world) {
        var fields = GroundEffects.fields(world);
        if (fields.isEmpty()) return;

        var cfg = MoManaConfig.get().groundEffects;
        long now = world.getGameTime();
        // Clamping the interval to at least 1 keeps a zero or negative config value from causing a
        // modulo by zero. With an interval of 20, pulses fire at game times 0, 20, 40 and so on.
        if (now % Math.max(1, cfg.cloudPulseTicks) != 0) return;

        List<GroundField> snapshot;
        synchronized (fields) {
            // The copy is taken under the list's lock so that adds and removals elsewhere cannot
            // disturb the iteration. The pulses then run without holding the lock.
            snapshot = List.copyOf(fields);
        }

        for (GroundField field : snapshot) {
            CloudType cloud = field.cloud();
            if (cloud == null || !field.cloudActive(now)) continue;
            pulse(world, field, cloud, now);
        }
    }

    /**
     * After the entity effects, the particle count scales with reach. For example, a reach of 4
     * gives 24 particles spread 2.4 blocks sideways.
     */
    private static void pulse(ServerLevel world, GroundField field, CloudType cloud, long now) {
        Vec3 center = field.center();
        double reach = field.radius();
        double height = GroundField.CLOUD_HEIGHT + 2.0;
        // The box is only a coarse prefilter. Its top sits one block above insideCloud's upper
        // limit of surface plus CLOUD_HEIGHT plus 1, so for a center y of 64 it spans y 63 to 71.
        AABB box = new AABB(center.x - reach, center.y - 1, center.z - reach,
                center.x + reach, center.y + height, center.z + reach);

        for (Entity entity : world.getEntities((Entity) null, box, e -> e instanceof LivingEntity)) {
            // The box is rectangular, so insideCloud trims it to covered columns within the
            // cloud's vertical range.
            if (!field.insideCloud(now, entity.position())) continue;
            switch (cloud) {
                case DOWNPOUR -> {
                    // Water puts out any fire.
                    entity.clearFire();
                    ManaAfflictions.apply(entity, ManaManipulations.LIQUEFY.id(), 40, 0);
                }
                // Each pulse adds 30 frozen ticks, capped at the threshold plus 40. For a
                // threshold of 140, the cap is 180.
                case BLIZZARD -> {
                    // Freezing builds up, capped a little past the freeze threshold.
                    entity.setTicksFrozen(Math.min(entity.getTicksRequiredToFreeze() + 40,
                            entity.getTicksFrozen() + 30));
                    if (entity instanceof LivingEntity living) {
                        living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, false));
                    }
                    ManaAfflictions.apply(entity, ManaManipulations.EXTRACT.id(), 40, 0);
                }
                default -> { }
            }
        }

        // Rain or snow falling from just under the cloud.
        world.sendParticles(cloud == CloudType.DOWNPOUR ? ParticleTypes.FALLING_WATER : ParticleTypes.SNOWFLAKE,
                center.x, center.y + GroundField.CLOUD_HEIGHT - 0.5, center.z,
                (int) (reach * 6), reach * 0.6, 0.4, reach * 0.6, 0.02);
    }
}
