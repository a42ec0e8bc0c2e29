package dev.solbevan.mo_mana.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Surveys the ceilings above a point: how much of the surrounding area is covered, how far up the
 * covering blocks are, and whether each covered column is a genuine cave ceiling or lies under
 * open sky.
 */
public final class CeilingSurvey {

    /**
     * What is above a survey point.
     *
     * @param columns     horizontal area examined, in blocks
     * @param stone       columns whose first non-air block above is a ceiling anchor
     * @param cave        covered columns that could <em>not</em> see the sky — genuinely roofed
     * @param totalHeight summed gap from the point to the first covering block, so the average
     *                    height is {@code totalHeight / stone}
     */
    public record Result(int columns, int stone, int cave, int totalHeight) {

        /** Share of the surveyed area that is actually roofed, 0–1. */
        public double coverage() {
            // Zero columns yields 0 instead of NaN from dividing by zero.
            return columns <= 0 ? 0.0 : stone / (double) columns;
        }

        /** Share of the covered columns that cannot see the sky, 0–1. */
        public double caveShare() {
            return stone <= 0 ? 0.0 : cave / (double) stone;
        }

        /** Mean ceiling height in blocks, or 0 when nothing covers the point at all. */
        public double averageHeight() {
            return stone <= 0 ? 0.0 : totalHeight / (double) stone;
        }

        /** {@code true} when no column here is enclosed. */
        public boolean isEmpty() {
            return stone <= 0;
        }
    }

    private CeilingSurvey() {}

    /**
     * Surveys a circle of columns centred on {@code center}, looking up to {@code maxHeight}
     * blocks for the ceiling of each column.
     *
     * @param radius    survey radius in blocks; clamped to at least one column
     * @param maxHeight how high to look before giving up and calling the column open
     */
    public static Result survey(ServerLevel world, Vec3 center, double radius, int maxHeight) {
        // Rounds up and forces at least 1, so a radius of 0 or 0.3 still surveys a 3x3 disc of
        // five columns.
        int r = Math.max(1, (int) Math.ceil(radius));
        BlockPos origin = BlockPos.containing(center);
        int columns = 0;
        int stone = 0;
        int cave = 0;
        int totalHeight = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The square loop keeps only points within the circle of radius r; r=1 keeps the
                // centre and four neighbours.
                if (dx * dx + dz * dz > r * r) continue;
                columns++;
                BlockPos ceiling = ceilingAbove(world, origin.offset(dx, 0, dz), maxHeight);
                // An uncovered column still counts toward the area, which lowers coverage()
                // without adding to stone.
                if (ceiling == null) continue;
                stone++;
                // Height is measured from the survey origin's level, not from each column's own
                // ground.
                totalHeight += ceiling.getY() - origin.getY();
                // The sky test is taken above the ceiling block, since the block itself is solid
                // and would always block the view.
                if (!world.canSeeSky(ceiling.above())) cave++;
            }
        }
        return new Result(columns, stone, cave, totalHeight);
    }

    /**
     * The first non-air block above {@code from}, within {@code maxHeight} blocks, if it is in
     * {@link ModBlockTags#DRIPSTONE_ANCHOR} — otherwise {@code null}, as it is when nothing is
     * found or the search leaves the build height.
     */
    @Nullable
    public static BlockPos ceilingAbove(ServerLevel world, BlockPos from, int maxHeight) {
        BlockPos.MutableBlockPos cursor = from.mutable();
        for (int dy = 1; dy <= maxHeight; dy++) {
            cursor.set(from.getX(), from.getY() + dy, from.getZ());
            if (world.isOutsideBuildHeight(cursor)) return null;
            // The search stops at the first non-air block whatever it is; a non-anchor block
            // blocks the column and returns null rather than letting the search look further up.
            if (!world.getBlockState(cursor).isAir()) {
                return world.getBlockState(cursor).is(ModBlockTags.DRIPSTONE_ANCHOR)
                        ? cursor.immutable() : null;
            }
        }
        return null;
    }
}
