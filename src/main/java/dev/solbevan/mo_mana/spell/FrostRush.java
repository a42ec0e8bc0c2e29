package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.ground.FrostPath;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Lays a frost path along the ground in the casting direction and pushes the caster along it
 * each tick until the path is travelled, the caster collides, mounts, or leaves.
 */
public final class FrostRush {
    /**
     * startTick fixes the ride to game time, so travel progress is derived rather than counted per
     * tick.
     */
    private record Rush(ServerPlayer caster, Vec3 heading, FrostPath.Path path, long startTick) {
    }

    /** Live rides, per level, so the tick handler does not have to hunt for them every tick. */
    private static final Map<ServerLevel, List<Rush>> ACTIVE = new WeakHashMap<>();

    private FrostRush() {
    }

    public static boolean cast(SpellContext context) {
        MoManaConfig.GroundEffects config = MoManaConfig.get().groundEffects;
        // Returns true even when nothing happens, so the cast still counts as performed.
        if (!config.enabled || context.caster().isPassenger()) {
            return true;
        }

        // Horizontal only; falls back to the caster's facing when looking straight up or down.
        Vec3 horizontal = new Vec3(context.direction().x, 0.0D, context.direction().z);
        if (horizontal.lengthSqr() < 1.0E-6D) {
            horizontal = Vec3.directionFromRotation(0.0F, context.caster().getYRot());
        }
        Vec3 heading = horizontal.normalize();

        // Speed scales with force, capped.
        double speed = Math.min(2.5D, SpellScaling.projectileSpeed(context.force()) * 0.85D);

        // Path length scales with area, capped by the configured maximum radius.
        double length = Math.min(config.maxRadius, SpellScaling.radius(context.area(), 2.4D));

        FrostPath.Path path = FrostPath.trace(
                context.world(),
                context.caster().position(),
                heading,
                length,
                1.0D,
                speed,
                Math.min(config.maxCells, GroundEffectS2CPayload.MAX_CELLS)
        );

        GroundEffectSpawner.frostPath(context.world(), path, config.groundDurationTicks, context.caster());
        SpellSounds.cast(context.world(), context.caster().position(), context.composition().manipulation(), context.composition().tier());

        // Too short to ride; only the frost is laid.
        if (path.length() < 0.5D) {
            return true;
        }

        // The list is created lazily and removed again by tick once empty.
        List<Rush> rushes = ACTIVE.computeIfAbsent(context.world(), world -> new ArrayList<>());
        // One ride at a time. A second cast while one is under way replaces it rather than
        // stacking a second velocity on top of the first.
        rushes.removeIf(existing -> existing.caster() == context.caster());
        Rush rush = new Rush(context.caster(), heading, path, context.world().getGameTime());
        rushes.add(rush);
        // The first push is capped by the path length, so a very short path does not launch past
        // its end.
        propel(rush, Math.min(path.speed(), path.length()));
        return true;
    }

    public static void tick(ServerLevel world) {
        List<Rush> rushes = ACTIVE.get(world);
        if (rushes == null) {
            return;
        }
        // Returning true drops the ride; the caster is dropped if no longer in this level, dead or
        // spectating.
        rushes.removeIf(rush -> {
            ServerPlayer caster = rush.caster();
            if (!world.players().contains(caster) || !caster.isAlive() || caster.isSpectator()) {
                return true;
            }
            long elapsed = world.getGameTime() - rush.startTick();
            // Remaining distance; for a 10-block path at speed 2 after 3 ticks this is 4, so the
            // last push is shortened to land near the end.
            double distanceLeft = rush.path().length() - elapsed * rush.path().speed();
            if (elapsed >= rush.path().travelTicks() || caster.horizontalCollision || caster.isPassenger()) {
                // Zeroes horizontal velocity so the caster stops rather than sliding on.
                propel(rush, 0.0D);
                return true;
            }
            propel(rush, Math.min(rush.path().speed(), distanceLeft));
            return false;
        });
        if (rushes.isEmpty()) {
            ACTIVE.remove(world);
        }
    }

    private static void propel(Rush rush, double speed) {
        ServerPlayer caster = rush.caster();
        // Vertical motion is kept so gravity and jumps still apply during the ride.
        caster.setDeltaMovement(rush.heading().x * speed, caster.getDeltaMovement().y, rush.heading().z * speed);
        // Mark and send the new velocity so the client applies it.
        caster.hurtMarked = true;
        // The client drives player movement, so setting velocity on the server alone would not
        // move the player.
        caster.connection.sendPacket(new ClientboundSetEntityMotionPacket(caster));
    }

    /**
     * Drops every ride in the level without stopping the riders' motion.
     */
    public static void clear(ServerLevel world) {
        ACTIVE.remove(world);
    }
}
