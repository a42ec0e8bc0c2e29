/** Stand-in for Minecraft's BlockState (not served here): a block plus its property values. */
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState create(Map<Property<?>, Comparable<?>> values) {
        return new BlockState(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.isInTag(tag);
    }

    public boolean isAir() {
        return owner.properties().isAir();
    }

    public boolean canBeReplaced() {
        return owner.properties().isReplaceable();
    }

    /**
     * Ignores level and pos and tests the solid and collision flags, unlike Minecraft, which asks
     * the block's conductor predicate.
     */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return owner.properties().isSolid() && owner.properties().hasCollision();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.shapeOf(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.collisionShapeOf(this, level, pos, context);
    }
}
