package dev.solbevan.mo_mana.ground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of active {@link GroundField}s per world.
 */
public final class GroundEffects {

    /**
     * Weak keys let an unloaded level and its fields be collected; the map itself is synchronized
     * but each list needs its own lock.
     */
    private static final Map<Level, List<GroundField>> FIELDS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private GroundEffects() {}

    public static List<GroundField> fields(Level world) {
        // The lists are plain ArrayLists; every read or write must hold the list's own lock, as
        // add, tick and the snapshots do.
        return FIELDS.computeIfAbsent(world, w -> new ArrayList<>());
    }

    public static void add(Level world, GroundField field) {
        List<GroundField> list = fields(world);
        synchronized (list) {
            list.add(field);
        }
    }

    /** Drop expired fields; cheap no-op when empty. */
    public static void tick(Level world) {
        // Uses get rather than fields so ticking a world with no fields does not create an empty
        // list.
        List<GroundField> list = FIELDS.get(world);
        if (list == null || list.isEmpty()) return;
        long now = world.getGameTime();
        synchronized (list) {
            // Removal happens only here, so expired fields stay in the list between ticks and
            // readers must check expiry themselves.
            list.removeIf(f -> f.isExpired(now));
        }
    }

    /** Drop all fields in this world. */
    public static void clear(Level world) {
        List<GroundField> list = FIELDS.get(world);
        if (list == null) return;
        synchronized (list) {
            list.clear();
        }
    }

    /**
     * The {@link GroundEffectType} covering {@code pos}, or {@code null}. Where several fields cover it,
     * the one added last wins.
     */
    @Nullable
    public static GroundEffectType typeAt(Level world, Vec3 pos) {
        List<GroundField> list = FIELDS.get(world);
        if (list == null || list.isEmpty()) return null;
        long now = world.getGameTime();
        synchronized (list) {
            GroundEffectType result = null;
            // The whole list is scanned so the last matching field wins.
            for (GroundField f : list) {
                if (f.affects(now, pos)) result = f.type(); // later sources override earlier
            }
            return result;
        }
    }

    /** The ground condition under {@code entity}, or {@code null}. */
    @Nullable
    public static GroundEffectType under(Entity entity) {
        // A null entity or an entity without a level has no ground under it.
        if (entity == null || entity.level() == null) return null;
        return typeAt(entity.level(), entity.position());
    }

    /** Whether {@code entity} is currently standing on {@code type} ground. */
    public static boolean isOn(Entity entity, GroundEffectType type) {
        // A null type never matches because under returns a type or null and null is only equal to
        // null.
        return under(entity) == type;
    }

    /**
     * The cloud filling {@code pos}, or {@code null}. Where several clouds overlap, the one added first
     * wins.
     */
    @Nullable
    public static CloudType cloudAt(Level world, Vec3 pos) {
        List<GroundField> list = FIELDS.get(world);
        if (list == null || list.isEmpty()) return null;
        long now = world.getGameTime();
        synchronized (list) {
            for (GroundField f : list) {
                // Returns on the first match, so the earliest added overlapping cloud wins, the
                // opposite order from typeAt.
                if (f.insideCloud(now, pos)) return f.cloud();
            }
            return null;
        }
    }
}
