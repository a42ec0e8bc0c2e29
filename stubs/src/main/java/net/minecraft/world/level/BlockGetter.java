/** Stand-in for Minecraft's BlockGetter (not served here): read access to block states, plus ray clipping. */
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /**
     * Fixed at -64 in this stub; in Minecraft this value comes from LevelHeightAccessor, and each
     * level's dimension type sets it.
     */
    default int getMinBuildHeight() {
        return -64;
    }

    /**
     * Fixed at 384 in this stub, which puts the build ceiling at 320; Minecraft takes the height
     * from the dimension type.
     */
    default int getHeight() {
        return 384;
    }

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    /**
     * Walks the blocks along the segment (grid traversal) and returns the first hit on a block shape
     * (collision or outline shape, per the context), or a miss at the segment's end. Fluids are not modelled.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        CollisionContext shapeContext = context.entity() == null
                ? CollisionContext.empty() : CollisionContext.of(context.entity());
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - (from.x - x) : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - (from.y - y) : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - (from.z - z) : from.z - z);
        // The walk stops after 4096 cells and then reports a miss at the end point; Minecraft's
        // block traversal has no such cap.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            VoxelShape shape = context.block() == ClipContext.Block.COLLIDER
                    ? state.getCollisionShape(this, pos, shapeContext) : state.getShape(this, pos, shapeContext);
            BlockHitResult hit = clipShape(from, to, pos, shape);
            if (hit != null) {
                return hit;
            }
            if (x == endX && y == endY && z == endZ) {
                break;
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1.0) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1.0) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    /** The nearest entry of the segment into any box of the shape placed at pos, or null. */
    private static BlockHitResult clipShape(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : shape.toAabbs()) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            Optional<Vec3> at = box.clip(from, to);
            if (at.isPresent()) {
                double dist = at.get().distanceToSqr(from);
                if (dist < bestDist) {
                    bestDist = dist;
                    boolean inside = box.contains(from);
                    best = new BlockHitResult(at.get(), faceOf(box, at.get(), to.subtract(from)), pos, inside);
                }
            }
        }
        return best;
    }

    private static Direction faceOf(AABB box, Vec3 at, Vec3 dir) {
        double eps = 1.0E-7;
        if (Math.abs(at.x - box.minX) < eps && dir.x > 0) return Direction.WEST;
        if (Math.abs(at.x - box.maxX) < eps && dir.x < 0) return Direction.EAST;
        if (Math.abs(at.y - box.minY) < eps && dir.y > 0) return Direction.DOWN;
        if (Math.abs(at.y - box.maxY) < eps && dir.y < 0) return Direction.UP;
        if (Math.abs(at.z - box.minZ) < eps && dir.z > 0) return Direction.NORTH;
        if (Math.abs(at.z - box.maxZ) < eps && dir.z < 0) return Direction.SOUTH;
        return Direction.getNearest(-dir.x, -dir.y, -dir.z);
    }
}
