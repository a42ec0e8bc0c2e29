package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Jagged arcs of mana drawn as chains of spark particles: single bolts, bolts that strike an
 * entity, and columns made of several bolts.
 */
public final class ManaArcs {
    private ManaArcs() {
    }

    /**
     * Draws a jagged line between two points. Server-side, so every nearby player sees it.
     *
     * <p>Each inner joint is offset randomly; the offset grows with {@code branches}.
     */
    public static void draw(ServerLevel world, Vec3 from, Vec3 to, int branches) {
        Vec3 offset = to.subtract(from);
        // Three segments per block, at least four, so short bolts still look jagged.
        int segments = Math.max(4, (int) Math.ceil(offset.length() * 3.0D));
        Vec3 previous = from;

        for (int i = 1; i <= segments; i++) {
            double progress = i / (double) segments;
            Vec3 point = from.add(offset.scale(progress));
            // The final point stays on the target so the bolt ends exactly there.
            if (i < segments) {
                double wander = 0.12D + branches * 0.025D;
                point = point.add(
                        (world.random.nextDouble() - 0.5D) * wander,
                        (world.random.nextDouble() - 0.5D) * wander,
                        (world.random.nextDouble() - 0.5D) * wander
                );
            }
            Vec3 step = point.subtract(previous);
            // One spark at each segment midpoint, spread along the segment by 0.3 of its length
            // per axis.
            world.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    previous.x + step.x * 0.5D,
                    previous.y + step.y * 0.5D,
                    previous.z + step.z * 0.5D,
                    1,
                    Math.abs(step.x) * 0.3D,
                    Math.abs(step.y) * 0.3D,
                    Math.abs(step.z) * 0.3D,
                    0.0D
            );
            previous = point;
        }
    }

    /** A bolt to one entity, which also damages and afflicts it. */
    public static void strike(ServerLevel world, @Nullable Entity caster, Entity target, Vec3 from, double damage, int branches) {
        // Aims a little above mid-height of the target's bounding box.
        draw(world, from, target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D), branches);
        SpellEffects.damage(target, ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, caster), damage);
        // Duration and strength grow with branches; 2 branches give 48 ticks.
        ManaAfflictions.apply(target, ManaManipulations.DESTABILIZE.id(), 24 + branches * 12, branches);
    }

    /** A column of bolts from {@code height} above the point down to it. */
    public static void column(ServerLevel world, Vec3 at, double height, int branches) {
        // The main bolt wanders more than the offshoots, since it uses branches + 2.
        draw(world, at.add(0.0D, height, 0.0D), at, branches + 2);
        // Offshoots from the top to random points around the column.
        for (int i = 0; i < branches + 2; i++) {
            Vec3 end = at.add(
                    (world.random.nextDouble() - 0.5D) * (1.0D + branches),
                    world.random.nextDouble() * height,
                    (world.random.nextDouble() - 0.5D) * (1.0D + branches)
            );
            draw(world, at.add(0.0D, height, 0.0D), end, branches);
        }
    }
}
