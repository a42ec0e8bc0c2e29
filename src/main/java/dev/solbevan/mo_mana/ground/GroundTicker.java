/*
 * Applies standing ground effects each server tick by reading the level's field list from
 * GroundEffects and acting only on pulse ticks. Burning fields set living entities on the ground
 * alight, destabilized fields damage them and add a jitter affliction, and both emit particles on
 * randomly chosen live cells. The entity scan, the harm check and cell liveness all take the same
 * game time, so a field spreads and fades by its own timing.
 */
package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Drives the standing effects: burning fields ignite, destabilized fields sting and jitter.
 *  Both pulse on configured intervals of the game clock; on other ticks nothing is walked. */
public final class GroundTicker {

    private GroundTicker() {
    }

    public static void tick(ServerLevel world) {
        List<GroundField> fields = GroundEffects.fields(world);
        if (fields.isEmpty()) {
            return;
        }

        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        long now = world.getGameTime();
        // Math.max(1, ...) keeps a zero or negative configured interval from causing a modulo by
        // zero and makes it pulse every tick; with burningPulseTicks 10 and destabilizedPulseTicks
        // 15, tick 40 burns but does not sting.
        boolean burnNow = now % Math.max(1, cfg.burningPulseTicks) == 0L;
        boolean stingNow = now % Math.max(1, cfg.destabilizedPulseTicks) == 0L;
        if (!burnNow && !stingNow) {
            return;
        }

        // The copy is taken while holding the list's monitor, so the loop below can damage
        // entities without holding that lock.
        List<GroundField> snapshot;
        synchronized (fields) {
            snapshot = List.copyOf(fields);
        }
        for (GroundField field : snapshot) {
            // Expired fields are only passed over here, not removed.
            if (field.isExpired(now)) {
                continue;
            }
            if (burnNow && field.type() == GroundEffectType.BURNING) {
                burn(world, field, cfg, now);
            }
            else if (stingNow && field.type() == GroundEffectType.DESTABILIZED) {
                discharge(world, field, cfg, now);
            }
        }
    }

    private static void burn(ServerLevel world, GroundField field, MoManaConfig.GroundEffects cfg, long now) {
        for (Entity target : standingOn(world, field, GroundEffectType.BURNING)) {
            // Fire-immune entities and entities in water or rain are passed over, so the fire time
            // and the ignite affliction are both skipped for them.
            if (target.fireImmune() || target.isInWaterOrRain()) {
                continue;
            }
            // Taking the larger value never shortens a longer fire: 100 remaining ticks against a
            // configured 60 stays at 100.
            target.igniteForTicks(Math.max(target.getRemainingFireTicks(), cfg.burningFireTicks));
            ManaAfflictions.apply(target, ManaManipulations.IGNITE.id(), cfg.burningFireTicks, 0);
        }
        flames(world, field, now);
    }

    private static void discharge(ServerLevel world, GroundField field, MoManaConfig.GroundEffects cfg, long now) {
        for (Entity target : standingOn(world, field, GroundEffectType.DESTABILIZED)) {
            SpellEffects.damage(target, ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null),
                    cfg.destabilizedDamage);
            ManaAfflictions.apply(target, ManaManipulations.DESTABILIZE.id(), cfg.destabilizedJitterTicks, 0);
        }
        sparks(world, field, now);
    }

    private static List<Entity> standingOn(ServerLevel world, GroundField field, GroundEffectType type) {
        Vec3 centre = field.center();
        double radius = field.radius();
        // The box is a broad first pass of side twice the radius, reaching 2 blocks below and 3
        // above the centre; the checks below narrow it.
        AABB box = new AABB(centre.x - radius, centre.y - 2, centre.z - radius,
                centre.x + radius, centre.y + 3, centre.z + radius);
        List<Entity> found = new ArrayList<>();
        for (Entity entity : world.getEntities((Entity) null, box, e -> e instanceof LivingEntity)) {
            // The entity counts only if the ground effect under it is this field's type, not
            // merely because it is inside the box.
            if (GroundEffects.under(entity) != type) {
                continue;
            }
            if (!field.canHarm(world.getGameTime(), entity.position(), entity.getUUID())) {
                continue;
            }
            found.add(entity);
        }
        return found;
    }

    /** Flames on up to 24 randomly picked live cells, not on all of them. */
    private static void flames(ServerLevel world, GroundField field, long now) {
        // Picks may repeat, and dead picks are skipped, so fewer particles can appear; an empty
        // cell list never runs the loop, which keeps live from calling nextInt with zero.
        for (int i = 0; i < Math.min(24, field.cells().size()); i++) {
            SurfaceFlood.Cell cell = live(world, field, now);
            if (cell == null) {
                continue;
            }
            // The random fraction spreads each particle across its block column instead of a
            // corner.
            double x = field.origin().getX() + cell.dx() + world.random.nextDouble();
            double z = field.origin().getZ() + cell.dz() + world.random.nextDouble();
            double y = field.origin().getY() + cell.surfaceYOffset() + 0.1;
            world.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0.1, 0.02, 0.1, 0.01);
            if (world.random.nextInt(4) == 0) {
                world.sendParticles(ParticleTypes.SMOKE, x, y + 0.2, z, 1, 0.1, 0.05, 0.1, 0.01);
            }
        }
    }

    private static void sparks(ServerLevel world, GroundField field, long now) {
        for (int i = 0; i < Math.min(16, field.cells().size()); i++) {
            SurfaceFlood.Cell cell = live(world, field, now);
            if (cell == null) {
                continue;
            }
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    field.origin().getX() + cell.dx() + world.random.nextDouble(),
                    field.origin().getY() + cell.surfaceYOffset() + 0.15,
                    field.origin().getZ() + cell.dz() + world.random.nextDouble(),
                    1, 0.1, 0.05, 0.1, 0.02);
        }
    }

    /** A random cell of the field, or null if it has not yet been reached or has already expired. */
    private static SurfaceFlood.Cell live(ServerLevel world, GroundField field, long now) {
        SurfaceFlood.Cell cell = field.cells().get(world.random.nextInt(field.cells().size()));
        // Cell timing is relative to the field start: started at 1000, now 1030 gives 30, live for
        // arrival 20 and expiry 200.
        int elapsed = (int) (now - field.startTick());
        return elapsed >= field.arrivalTick(cell) && elapsed < field.expiryTick(cell) ? cell : null;
    }
}
