package dev.solbevan.mo_mana.ground;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A surface condition spread over a set of ground columns. Each column takes hold in turn and lingers
 * for a duration; a field may also carry a cloud above it.
 */
public final class GroundField {

    /** Height of a cloud above the surface. */
    public static final double CLOUD_HEIGHT = 5.0;

    private final GroundEffectType type;
    /** The cloud forming above this field, or {@code null} for a pure surface condition. */
    @Nullable private final CloudType cloud;
    private final BlockPos origin;
    private final List<SurfaceFlood.Cell> cells;
    /** Absolute ground surface per covered column ({@link SurfaceFlood#columnKey}); drives {@link #affects}. */
    private final Map<Long, Float> surfaces = new HashMap<>();
    /** Arrival tick, relative to the start, per covered column. */
    private final Map<Long, Integer> arrivals = new HashMap<>();

    /** The entity exempted from this field's harm, or {@code null}. */
    @Nullable private UUID spared;
    private final long startTick;
    private final int cellIntervalTicks;   // ticks between each block of the spread taking hold
    private final int groundDurationTicks; // each cell's condition, measured from its own arrival
    private final int cloudDurationTicks;  // how long the rain from this field's own cloud falls

    public GroundField(GroundEffectType type, @Nullable CloudType cloud, BlockPos origin, List<SurfaceFlood.Cell> cells,
                       long startTick, int cellIntervalTicks, int groundDurationTicks, int cloudDurationTicks) {
        this.type = type;
        this.cloud = cloud;
        this.origin = origin;
        // Copied so later changes to the caller's list cannot change the field.
        this.cells = List.copyOf(cells);
        this.startTick = startTick;
        // Interval and ground duration are at least 1 and cloud duration at least 0, so arrivals
        // and expiries are never negative.
        this.cellIntervalTicks = Math.max(1, cellIntervalTicks);
        this.groundDurationTicks = Math.max(1, groundDurationTicks);
        this.cloudDurationTicks = Math.max(0, cloudDurationTicks);
        for (SurfaceFlood.Cell c : this.cells) {
            // Columns are keyed by absolute x and z; where two cells share a column, the later
            // cell's surface and arrival win.
            long key = SurfaceFlood.columnKey(origin.getX() + c.dx(), origin.getZ() + c.dz());
            this.surfaces.put(key, origin.getY() + c.surfaceYOffset());
            // A cell's arrival is its distance times the interval; e.g. distance 3 with interval 2
            // arrives at tick 6.
            this.arrivals.put(key, c.distance() * this.cellIntervalTicks);
        }
    }

    /**
     * Exempt one entity from the field's harm (see {@link #canHarm}). {@link #affects} and
     * {@link #insideCloud} are unchanged for it.
     */
    public GroundField sparing(@Nullable UUID entity) {
        // Only one entity can be spared; calling again replaces it.
        this.spared = entity;
        return this;
    }

    /** The one entity this field spares from its harm, or {@code null}. */
    @Nullable
    public UUID spared() {
        return spared;
    }

    /**
     * Whether the field should harm {@code entity} standing at {@code pos}: it is
     * {@linkplain #affects covered}, and it is not the spared entity.
     */
    public boolean canHarm(long now, Vec3 pos, UUID entity) {
        // Written so a null spared field is compared safely; entity itself must be non-null.
        return !entity.equals(spared) && affects(now, pos);
    }

    public GroundEffectType type() {
        return type;
    }

    /** The formed cloud, or {@code null} if this field has no upper component. */
    @Nullable
    public CloudType cloud() {
        return cloud;
    }

    public BlockPos origin() {
        return origin;
    }

    /** The covered blocks as offsets from {@link #origin}. */
    public List<SurfaceFlood.Cell> cells() {
        return cells;
    }

    public long startTick() {
        return startTick;
    }

    public int cellIntervalTicks() {
        return cellIntervalTicks;
    }

    public int groundDurationTicks() {
        return groundDurationTicks;
    }

    public int cloudDurationTicks() {
        return cloudDurationTicks;
    }

    /** Ticks after the start at which {@code cell}'s condition takes hold. */
    public int arrivalTick(SurfaceFlood.Cell cell) {
        return cell.distance() * cellIntervalTicks;
    }

    /** Ticks after the start at which {@code cell}'s condition ends. */
    public int expiryTick(SurfaceFlood.Cell cell) {
        // The whole field goes with its cloud; otherwise a block goes with its own condition.
        if (cloud != null) return cloudDurationTicks + groundDurationTicks;
        return arrivalTick(cell) + groundDurationTicks;
    }

    /** Ticks until the last block's condition ends; the field dies once everywhere has. */
    public int lifetimeTicks() {
        // An empty field has lifetime 0 and is expired immediately.
        int longest = 0;
        for (SurfaceFlood.Cell c : cells) longest = Math.max(longest, expiryTick(c));
        return longest;
    }

    public boolean isExpired(long now) {
        // Every expiry is measured from the start, so a field is expired once the latest cell's
        // expiry has passed.
        return now - startTick >= lifetimeTicks();
    }

    /** Whether the cloud above this field is still falling. Its ground outlives its cloud. */
    public boolean cloudActive(long now) {
        return cloud != null && (now - startTick) < cloudDurationTicks;
    }

    /**
     * Whether the condition is in effect at {@code pos} this tick: {@code pos} lies over a covered column,
     * between 0.6 below and 1.6 above its surface, and the column's condition has arrived and not yet
     * ended.
     */
    public boolean affects(long now, Vec3 pos) {
        long key = SurfaceFlood.columnKey(pos);
        Float surface = surfaces.get(key);
        if (surface == null) return false;
        double above = pos.y - surface; // > 0 means above the surface
        // The band is 0.6 below to 1.6 above the surface, so an entity standing on or slightly
        // sinking into the cell still counts.
        if (above < -0.6 || above > 1.6) return false;

        // In effect from the column's arrival until its expiry.
        int age = (int) (now - startTick);
        Integer arrival = arrivals.get(key);
        if (arrival == null || age < arrival) return false;
        // Must match expiryTick; the two compute the same end tick separately.
        int expiry = cloud != null ? cloudDurationTicks + groundDurationTicks : arrival + groundDurationTicks;
        return age < expiry;
    }

    /**
     * Whether {@code pos} lies in the air this field's active cloud fills: over a covered column, from
     * 0.6 below its surface up to one block above {@link #CLOUD_HEIGHT} over it.
     */
    public boolean insideCloud(long now, Vec3 pos) {
        // The cloud's air is checked only while it is active, though its ground can outlive it.
        if (!cloudActive(now)) return false;
        Float surface = surfaces.get(SurfaceFlood.columnKey(pos));
        if (surface == null) return false;
        return pos.y >= surface - 0.6 && pos.y <= surface + CLOUD_HEIGHT + 1.0;
    }

    /** Ground surface y in one of this field's columns, else {@code null}. */
    @Nullable
    public Float surfaceAt(int x, int z) {
        return surfaces.get(SurfaceFlood.columnKey(x, z));
    }

    /** Center of the origin column. */
    public Vec3 center() {
        return new Vec3(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
    }

    /** Approximate horizontal radius of the field (farthest cell + the cell's own width). */
    public double radius() {
        int far = 0;
        for (SurfaceFlood.Cell c : cells) {
            far = Math.max(far, Math.max(Math.abs(c.dx()), Math.abs(c.dz())));
        }
        // Uses the larger axis offset, so it is a square half-width; e.g. a farthest cell at dx 4
        // gives radius 5.
        return far + 1.0;
    }

    /** Floors a y coordinate to a block y. */
    public static int floorY(double y) {
        return Mth.floor(y);
    }
}
