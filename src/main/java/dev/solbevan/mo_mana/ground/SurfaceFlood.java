package dev.solbevan.mo_mana.ground;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** Pure geometry: floods an element out across the surface from a point, BFS over walkable columns. */
public final class SurfaceFlood {

    /** Most a column may rise above or drop below the one it spreads from. */
    private static final int STEP_UP = 1;
    /**
     * Dropping down is easier than climbing, so the flood follows a slope down 3 blocks but only
     * up 1.
     */
    private static final int STEP_DOWN = 3;

    /** One reached column: offset from the origin, height relative to the origin, and BFS distance. */
    public record Cell(int dx, int dz, float surfaceYOffset, int distance) {
    }

    public record Flood(BlockPos origin, List<Cell> cells) {
        public boolean isEmpty() {
            return cells.isEmpty();
        }
    }

    private SurfaceFlood() {
    }

    /**
     * Spreads across the surface from {@code center}, out to {@code radius} blocks, taking at most
     * {@code maxCells}. If there is no surface directly under the point, the flood is empty.
     */
    public static Flood spread(BlockGetter world, Vec3 center, double radius, int maxCells) {
        BlockPos origin = surfaceUnder(world, BlockPos.containing(center));
        List<Cell> cells = new ArrayList<>();
        if (origin == null) {
            // The empty flood keeps the raw position so callers still get an origin.
            return new Flood(BlockPos.containing(center), cells);
        }

        // The square bound is a cheap first cut; the circle test below is the real limit. For
        // example, radius 2.5 gives a reach of 3.
        int reach = (int) Math.ceil(radius);
        Set<Long> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        Deque<Integer> distance = new ArrayDeque<>();
        queue.add(origin);
        distance.add(0);
        seen.add(columnKey(origin.getX(), origin.getZ()));

        // The cap is checked before each cell is added, so the list never exceeds maxCells, and
        // BFS order keeps the nearest cells.
        while (!queue.isEmpty() && cells.size() < maxCells) {
            BlockPos at = queue.poll();
            int steps = distance.poll();
            cells.add(new Cell(at.getX() - origin.getX(), at.getZ() - origin.getZ(),
                    at.getY() - origin.getY(), steps));

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                int nx = at.getX() + direction.getStepX();
                int nz = at.getZ() + direction.getStepZ();
                if (Math.abs(nx - origin.getX()) > reach || Math.abs(nz - origin.getZ()) > reach) {
                    continue;
                }
                // The distance is measured from the block centre to the original point, not to the
                // origin block.
                double dx = nx + 0.5 - center.x;
                double dz = nz + 0.5 - center.z;
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                BlockPos next = steppedSurface(world, nx, at.getY(), nz);
                // The column is marked seen only once a surface is found, so a column that is
                // unreachable from one side can still be entered from another.
                if (next != null && seen.add(columnKey(nx, nz))) {
                    queue.add(next);
                    distance.add(steps + 1);
                }
            }
        }
        return new Flood(origin, cells);
    }

    /** The standable block at column (x, z) within the step range of {@code fromY}, or null if there is none. */
    private static BlockPos steppedSurface(BlockGetter world, int x, int fromY, int z) {
        // The top candidate is tried first, so a column with several standable heights in range
        // takes the highest.
        for (int y = fromY + STEP_UP; y >= fromY - STEP_DOWN; y--) {
            BlockPos candidate = new BlockPos(x, y, z);
            if (standable(world, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /** The standable block at or just under {@code near}. */
    private static BlockPos surfaceUnder(BlockGetter world, BlockPos near) {
        // The search checks one block up and four blocks down from the point, a 6-block window.
        for (int y = near.getY() + 1; y >= near.getY() - 4; y--) {
            BlockPos candidate = new BlockPos(near.getX(), y, near.getZ());
            if (standable(world, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /** A position can be stood on when its own block has no collision and the block below has. */
    private static boolean standable(BlockGetter world, BlockPos pos) {
        if (!world.getBlockState(pos).getCollisionShape(world, pos).isEmpty()) {
            return false;
        }
        BlockPos below = pos.below();
        return !world.getBlockState(below).getCollisionShape(world, below).isEmpty();
    }

    public static long columnKey(int x, int z) {
        // Packs x into the high 32 bits and z into the low 32. The masks stop a negative z from
        // filling the x half with sign bits.
        return ((long) x & 0xFFFFFFFFL) << 32 | ((long) z & 0xFFFFFFFFL);
    }

    public static long columnKey(Vec3 pos) {
        return columnKey(Mth.floor(pos.x), Mth.floor(pos.z));
    }
}
