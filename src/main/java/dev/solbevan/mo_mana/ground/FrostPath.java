package dev.solbevan.mo_mana.ground;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The ground a frost streak crawls along a horizontal direction, with per-cell arrival times, so the
 * result can be laid down as a {@link GroundField} whose cells take hold as the streak reaches them.
 *
 * <p>The walk samples the path every quarter block (at most 32 blocks), follows the surface down by at
 * most one block per sample, and stops where no standable surface is found. The path is widened to
 * {@code halfWidth} on each side.
 */
public final class FrostPath {

    /** A traced path: the frozen cells, how far it reached, and how fast it crawls. */
    public record Path(SurfaceFlood.Flood flood, double length, double speed) {

        /** Ticks the streak takes to crawl the whole path. */
        public int travelTicks() {
            // Rounded up so the last partial block still counts; e.g. length 10 at speed 0.3 gives
            // 34 ticks.
            return (int) Math.ceil(length / speed);
        }
    }

    private FrostPath() {}

    /**
     * @param length    the furthest distance to trace
     * @param halfWidth how far to widen the path on each side
     * @param speed     blocks per tick it crawls at (at least 0.1)
     * @param maxCells  the cell budget
     */
    public static Path trace(BlockGetter world, Vec3 origin, Vec3 direction,
                             double length, double halfWidth, double speed, int maxCells) {
        BlockPos start = BlockPos.containing(origin);
        List<SurfaceFlood.Cell> cells = new ArrayList<>();
        Vec3 forward = new Vec3(direction.x, 0, direction.z).normalize();
        // Clamped first so the empty-path return and every eta division never divide by zero or a
        // negative speed.
        speed = Math.max(0.1, speed);
        // A vertical or zero direction has no horizontal heading, so nothing is traced.
        if (forward.lengthSqr() < 1.0e-6 || maxCells <= 0 || length <= 0) {
            return new Path(new SurfaceFlood.Flood(start, cells), 0, speed);
        }
        // Perpendicular to forward in the horizontal plane, used to widen the streak sideways.
        Vec3 lateral = new Vec3(-forward.z, 0, forward.x);
        Set<Long> claimed = new HashSet<>();
        int columnY = start.getY();
        double reached = 0;

        final double step = 0.25;
        // The walk never goes past 32 blocks regardless of length; e.g. length 10 gives 40 steps
        // plus the starting sample.
        int steps = (int) Math.ceil(Math.min(32, length) / step);
        for (int s = 0; s <= steps; s++) {
            // Clamped so the final sample lands exactly on length rather than overshooting by up
            // to a quarter block.
            double along = Math.min(length, s * step);
            Vec3 point = origin.add(forward.scale(along));
            BlockPos column = BlockPos.containing(point);
            // Searched from the previous surface y, so the streak can step down one block per
            // sample but never climb.
            Integer y = standY(world, column.getX(), columnY, column.getZ());
            if (y == null) break;     // no standable surface here — the frost stops
            columnY = y;
            // Arrival is distance divided by speed, rounded down; e.g. 2.5 blocks at 0.5 per tick
            // arrives at tick 5.
            int eta = (int) Math.floor(along / speed);
            add(cells, claimed, start, column.getX(), columnY, column.getZ(), eta);
            // Records the last reached distance, so a path stopped by a drop or wall reports its
            // true length.
            reached = along;
            // Widen the streak sideways, arriving at the same time as the centre cell.
            for (double w = -halfWidth; w <= halfWidth; w += 0.5) {
                Vec3 side = point.add(lateral.scale(w));
                BlockPos c = BlockPos.containing(side);
                Integer sy = standY(world, c.getX(), columnY, c.getZ());
                // Side cells respect the budget individually, while the centre cell is always
                // added once the surface is found.
                if (sy != null && cells.size() < maxCells) {
                    add(cells, claimed, start, c.getX(), sy, c.getZ(), eta);
                }
            }
            // The centre cell can push the count to the budget, so the walk ends here instead of
            // tracing further.
            if (cells.size() >= maxCells) break;
        }
        return new Path(new SurfaceFlood.Flood(start, cells), reached, speed);
    }

    /** The y at which column {@code (x,z)} can be stood on, at {@code here} or one below, or null. */
    @Nullable
    private static Integer standY(BlockGetter world, int x, int here, int z) {
        // A column is standable where the block and the one above it have no collision and the
        // block below does; only the current y and one lower are tried.
        for (int y = here; y >= here - 1; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (world.getBlockState(pos).getCollisionShape(world, pos).isEmpty()
                    && world.getBlockState(pos.above()).getCollisionShape(world, pos.above()).isEmpty()
                    && !world.getBlockState(pos.below()).getCollisionShape(world, pos.below()).isEmpty()) {
                return y;
            }
        }
        return null;
    }

    private static void add(List<SurfaceFlood.Cell> cells, Set<Long> seen,
                            BlockPos origin, int x, int y, int z, int eta) {
        // One cell per column: the first arrival claims it, so later samples over the same column
        // keep the earlier eta.
        if (seen.add(SurfaceFlood.columnKey(x, z))) {
            cells.add(new SurfaceFlood.Cell(x - origin.getX(), z - origin.getZ(), y - origin.getY(), eta));
        }
    }

    @FunctionalInterface
    interface SurfaceLookup {
        /** The y at which column {@code (x,z)} can be stood on, at {@code y} or one below, or null. */
        @Nullable Integer find(int x, int y, int z);
    }

    /**
     * Same walk as the world version, with surface lookup supplied by the caller so it can run
     * without a level.
     */
    static Path trace(SurfaceLookup surfaces,
                                       Vec3 origin, Vec3 direction,
                                       double length, double halfWidth, double speed,
                                       int maxCells) {
        BlockPos start = BlockPos.containing(origin);
        List<SurfaceFlood.Cell> cells = new ArrayList<>();
        Vec3 forward = new Vec3(direction.x, 0, direction.z).normalize();
        speed = Math.max(0.1, speed);
        if (forward.lengthSqr() < 1.0e-6 || maxCells <= 0 || length <= 0) {
            return new Path(new SurfaceFlood.Flood(start, cells), 0, speed);
        }
        Vec3 lateral = new Vec3(-forward.z, 0, forward.x);
        Set<Long> claimed = new HashSet<>();
        int columnY = start.getY();
        double reached = 0;

        // Sample the path every quarter block, up to 32 blocks.
        final double step = 0.25;
        // Kept in step with the world version; the two walks must trace identical cells for the
        // same surfaces.
        int steps = (int) Math.ceil(Math.min(32, length) / step);
        for (int s = 0; s <= steps; s++) {
            double along = Math.min(length, s * step);
            Vec3 point = origin.add(forward.scale(along));
            BlockPos column = BlockPos.containing(point);
            Integer y = surfaces.find(column.getX(), columnY, column.getZ());
            if (y == null) break;     // no standable surface here — the frost stops
            columnY = y;
            int eta = (int) Math.floor(along / speed);
            add(cells, claimed, start, column.getX(), columnY, column.getZ(), eta);
            reached = along;
            // Widen the streak sideways, arriving at the same time as the centre cell.
            for (double w = -halfWidth; w <= halfWidth; w += 0.5) {
                Vec3 side = point.add(lateral.scale(w));
                BlockPos c = BlockPos.containing(side);
                Integer sy = surfaces.find(c.getX(), columnY, c.getZ());
                if (sy != null && cells.size() < maxCells) {
                    add(cells, claimed, start, c.getX(), sy, c.getZ(), eta);
                }
            }
            if (cells.size() >= maxCells) break;
        }
        return new Path(new SurfaceFlood.Flood(start, cells), reached, speed);
    }
}
