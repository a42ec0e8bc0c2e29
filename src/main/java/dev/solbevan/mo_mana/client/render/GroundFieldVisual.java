package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The visibility and geometry rules behind {@link GroundEffectRenderer}: how visible a
 * cell or cloud is at a given age, the height a cell's quad is drawn at, and the fixed
 * per-corner shading. {@code age} is game ticks since the field started — fractional,
 * so everything animates smoothly.
 */
public final class GroundFieldVisual {

    /** Lift above the surface, so the quad clears the block top. */
    public static final double SURFACE_LIFT = 0.08;
    /**
     * The tallest cover the fields will drape over, in blocks. Cover that rises
     * higher than this is ignored and the quad stays at the probed surface.
     */
    private static final double MAX_COVER_HEIGHT = 0.5;
    /** Ticks over which a newly arrived cell eases from its spread to its settled alpha. */
    private static final double SPREAD_TICKS = 5.0;
    /** Ticks of end-of-life fade. */
    private static final double FADE_TICKS = 18.0;

    private GroundFieldVisual() {}

    // ---- Presence --------------------------------------------------------

    /**
     * How visible one cell's tile is at {@code age}. Zero until the flood reaches the
     * cell, then easing from the type's spread alpha to its settled alpha, and fading
     * out over the last ticks before the cell's expiry.
     */
    public static float cellAlpha(GroundField field, SurfaceFlood.Cell cell, double age) {
        // Arrival and expiry are per cell, so a field spreads and clears tile by tile.
        double sinceArrival = age - field.arrivalTick(cell);
        if (sinceArrival < 0) {
            // Not here yet — the flood has not reached this cell.
            return 0f;
        }
        float settled = field.type().settledAlpha();
        float spread = field.type().spreadAlpha();
        double base;
        if (sinceArrival < SPREAD_TICKS) {
            double t = sinceArrival / SPREAD_TICKS;
            // Ease-out the arrival rather than blending linearly.
            double eased = 1.0 - (1.0 - t) * (1.0 - t);
            base = spread + (settled - spread) * eased;
        } else {
            base = settled;
        }
        double expiry = field.expiryTick(cell);
        if (age > expiry - FADE_TICKS) {
            // Linear fade across the last 18 ticks; 9 ticks before expiry it is half, and after
            // expiry it clamps to zero.
            base *= Math.max(0.0, (expiry - age) / FADE_TICKS);
        }
        return (float) Math.max(0.0, base);
    }

    /**
     * The cloud's arc: gather over 20 ticks, hold at full presence, break up over the
     * last 40, and zero outside its lifetime of {@link GroundField#cloudDurationTicks()}.
     */
    public static float cloudAlpha(GroundField field, double age) {
        if (field.cloud() == null) {
            return 0f;
        }
        double life = field.cloudDurationTicks();
        if (age < 0 || age > life) {
            return 0f;
        }
        double gather = Math.min(1.0, age / 20.0);
        // Example: life 200 at age 10 gives gather 0.5; at age 180, breakUp is 20/40 = 0.5.
        double breakUp = Math.min(1.0, (life - age) / 40.0);
        return (float) (field.cloud().alpha() * gather * breakUp);
    }

    // ---- Geometry --------------------------------------------------------

    /**
     * The world Y one cell's quad renders at: the cell's probed surface, raised by any
     * low cover there, plus {@link #SURFACE_LIFT}.
     */
    public static double renderY(BlockGetter world, GroundField field, SurfaceFlood.Cell cell) {
        double probed = field.origin().getY() + cell.surfaceYOffset();
        return probed + coverHeight(world, field, cell, probed) + SURFACE_LIFT;
    }

    /** {@link #coverHeight(BlockGetter, int, int, double)} for one cell of a field. */
    private static double coverHeight(BlockGetter world, GroundField field, SurfaceFlood.Cell cell, double probedY) {
        int x = field.origin().getX() + cell.dx();
        int z = field.origin().getZ() + cell.dz();
        return coverHeight(world, x, z, probedY);
    }

    /**
     * How far the top of the block at {@code probedY} in the given column rises above
     * {@code probedY}. Zero when there is no world, the block has no shape, its top is
     * at or below {@code probedY}, or it rises more than {@link #MAX_COVER_HEIGHT}.
     */
    public static double coverHeight(BlockGetter world, int worldX, int worldZ, double probedY) {
        if (world == null) {
            return 0.0;
        }
        // The small epsilon keeps a Y sitting exactly on a block top from flooring into the block
        // below through rounding error.
        BlockPos pos = new BlockPos(worldX, Mth.floor(probedY + 1.0e-4), worldZ);
        VoxelShape shape = world.getBlockState(pos).getShape(world, pos);
        if (shape.isEmpty()) {
            return 0.0;
        }
        // Rise is measured from probedY to the shape's top; a full block one level above gives
        // 1.0, which exceeds the 0.5 cap and is ignored.
        double rise = pos.getY() + shape.max(Direction.Axis.Y) - probedY;
        return rise > 0 && rise <= MAX_COVER_HEIGHT ? rise : 0.0;
    }

    /**
     * A fixed 0.72–1.0 shade for one corner of the named block, stable for the field's
     * lifetime and identical across its shared edges.
     */
    public static float cornerShade(GroundField field, int blockX, int blockZ) {
        // Shade depends only on the corner's block coordinates and field type, so adjacent cells
        // compute identical values at shared corners.
        int h = mix(blockX * 0x165667B1 + blockZ * 0x27D4EB2F + field.type().ordinal() * 31);
        // The low byte maps to 0.72–1.0, so corners never go darker than 72% of the base alpha.
        return 0.72f + 0.28f * ((h & 0xFF) / 255f);
    }

    private static int mix(int h) {
        h *= 0x9E3779B9;
        h ^= h >>> 16;
        // Masking the sign bit keeps the result non-negative.
        return h & 0x7FFFFFFF;
    }
}
