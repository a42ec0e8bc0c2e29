package dev.solbevan.mo_mana.ground;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Casting glue: turns a cast's spread radius into a per-block {@link GroundField}, records it, and
 * broadcasts it to watching players.
 */
public final class GroundEffectSpawner {

    private GroundEffectSpawner() {}

    private static final double TRACKING_RANGE = 96.0;

    /**
     * Frost the ground along a traced path. Unlike {@link #ground} this is not capped by the config:
     * the path already decided how far it reaches and how fast it crawls, and each cell's clock
     * matches that crawl. The caster is spared.
     */
    public static void frostPath(ServerLevel world, FrostPath.Path path,
                                 int durationTicks, Entity caster) {
        // An empty path stores and sends nothing.
        if (path.flood().isEmpty()) return;
        // Cell interval 1 makes each cell's arrival equal its crawl eta in ticks, matching the
        // path's timing.
        GroundField field = new GroundField(GroundEffectType.FROZEN, null,
                path.flood().origin(), path.flood().cells(),
                world.getGameTime(), 1, durationTicks, 0).sparing(caster.getUUID());
        GroundEffects.add(world, field);

        GroundEffectS2CPayload message = GroundEffectS2CPayload.of(field);
        for (ServerPlayer player : Watchers.around(world, field.center(), TRACKING_RANGE)) {
            NetworkManager.sendToPlayer(player, message);
        }
    }

    /** Affect the ground around {@code center} out to {@code radius}, lingering for {@code durationTicks}. */
    public static void ground(ServerLevel world, Vec3 center, double radius,
                              int durationTicks, GroundEffectType type) {
        spawn(world, center, radius, durationTicks, type, null, 0, null);
    }

    /** {@link #ground}, but {@code originator} is spared by the field. */
    public static void ground(ServerLevel world, Vec3 center, double radius,
                              int durationTicks, GroundEffectType type, @Nullable Entity originator) {
        spawn(world, center, radius, durationTicks, type, null, 0, originator);
    }

    /** Form a cloud over {@code radius} that leaves its {@code cloud} condition on the ground. */
    public static void cloud(ServerLevel world, Vec3 center, double radius,
                             int cloudDurationTicks, int afterDurationTicks, CloudType cloud) {
        spawn(world, center, radius, afterDurationTicks, cloud.ground(), cloud, cloudDurationTicks, null);
    }

    /**
     * Energize wet ground near {@code center} into <b>destabilized</b> ground and return whether anything
     * was charged. Only wet cells currently in effect within {@code radius} are charged. Returns
     * {@code false} without doing anything when the feature is disabled or the duration is not positive.
     */
    public static boolean energize(ServerLevel world, Vec3 center, double radius, int durationTicks) {
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        if (!cfg.enabled || durationTicks <= 0) return false;

        List<GroundField> fields = GroundEffects.fields(world);
        List<GroundField> snapshot;
        synchronized (fields) {
            snapshot = List.copyOf(fields);
        }
        long now = world.getGameTime();
        // Destabilized ground is a water condition, so it gets the same wet multiplier; a
        // multiplier below 1 never shortens it.
        int lifetime = (int) (durationTicks * Math.max(1.0, cfg.wetDurationMultiplier));
        // The cell budget never exceeds 768 even if the config allows more.
        int budget = Math.min(cfg.maxCells, GroundEffectS2CPayload.MAX_CELLS);
        boolean charged = false;

        for (GroundField field : snapshot) {
            // Expired wet fields may still sit in the list until the registry tick removes them.
            if (field.type() != GroundEffectType.WET || field.isExpired(now)) continue;

            // Only wet cells within reach that are currently in effect get charged.
            List<SurfaceFlood.Cell> cells = new ArrayList<>();
            for (SurfaceFlood.Cell cell : field.cells()) {
                if (cells.size() >= budget) break;
                double cx = field.origin().getX() + cell.dx() + 0.5;
                double cz = field.origin().getZ() + cell.dz() + 0.5;
                double horizontal = Math.sqrt((cx - center.x) * (cx - center.x)
                        + (cz - center.z) * (cz - center.z));
                // Compared horizontally only, so height differences within the field never exclude
                // a cell.
                if (horizontal > radius) continue;
                double cellY = field.origin().getY() + cell.surfaceYOffset();
                // Tested just above the cell's surface, so cells not yet arrived or already ended
                // are not charged.
                if (!field.affects(now, new Vec3(cx, cellY + 0.1, cz))) continue;
                // Re-derive distance from the discharge so the charge spreads outward from the struck point.
                cells.add(new SurfaceFlood.Cell(cell.dx(), cell.dz(), cell.surfaceYOffset(),
                        (int) Math.round(horizontal)));
            }
            if (cells.isEmpty()) continue;

            // The wet field is left in place; the new field is added later, so typeAt reports
            // destabilized where both cover.
            GroundField live = new GroundField(GroundEffectType.DESTABILIZED, null, field.origin(),
                    cells, now, 1, lifetime, 0);
            GroundEffects.add(world, live);
            GroundEffectS2CPayload message = GroundEffectS2CPayload.of(live);
            // Sent around the strike point rather than each field's centre, unlike the other spawn
            // paths.
            for (ServerPlayer player : Watchers.around(world, center, TRACKING_RANGE)) {
                NetworkManager.sendToPlayer(player, message);
            }
            charged = true;
        }
        return charged;
    }

    private static void spawn(ServerLevel world, Vec3 center, double radius, int groundDurationTicks,
                              GroundEffectType groundType, @Nullable CloudType cloud, int cloudDurationTicks,
                              @Nullable Entity originator) {
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        if (!cfg.enabled) return; // disabled: nothing stored or sent

        // Only water conditions get the wet multiplier; frozen and burning last exactly the given
        // duration.
        int lifetime = groundType.isWater()
                ? (int) (groundDurationTicks * Math.max(1.0, cfg.wetDurationMultiplier))
                : groundDurationTicks;

        // Radius and cell count are capped by the config.
        double effectiveRadius = Math.min(radius, cfg.maxRadius);
        SurfaceFlood.Flood flood = SurfaceFlood.spread(world, center, effectiveRadius,
                Math.min(cfg.maxCells, GroundEffectS2CPayload.MAX_CELLS));
        // Nothing is stored or sent when the flood found no ground.
        if (flood.isEmpty()) return;

        GroundField field = new GroundField(groundType, cloud, flood.origin(), flood.cells(),
                world.getGameTime(), cfg.cellIntervalTicks, lifetime, cloudDurationTicks)
                .sparing(originator == null ? null : originator.getUUID());
        GroundEffects.add(world, field);

        GroundEffectS2CPayload message = GroundEffectS2CPayload.of(field);
        for (ServerPlayer player : Watchers.around(world, center, TRACKING_RANGE)) {
            NetworkManager.sendToPlayer(player, message);
        }
    }
}
