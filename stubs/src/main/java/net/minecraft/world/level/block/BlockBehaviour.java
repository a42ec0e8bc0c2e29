/** Stand-in for Minecraft's BlockBehaviour (not served here): overridable block behaviour plus the Properties builder. */
package net.minecraft.world.level.block;

import java.util.function.ToIntFunction;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir() ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision() ? getShape(state, level, pos, context) : Shapes.empty();
    }

    /** Called while an entity's box overlaps the block. */
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** The Properties builder: plain settings read back by the stand-ins. */
    public static class Properties {
        private float explosionResistance;
        private boolean hasCollision = true;
        private boolean isAir;
        private boolean replaceable;
        private boolean solid = true;
        private float friction = 0.6F;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            // destroyTime is dropped here, while Minecraft keeps it as the block's hardness.
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        /**
         * Ignored here, as are noOcclusion, noLootTable and lightLevel below; Minecraft stores
         * each of these settings on the properties.
         */
        public Properties sound(SoundType soundType) {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        public Properties noLootTable() {
            return this;
        }

        public Properties air() {
            this.isAir = true;
            this.replaceable = true;
            this.solid = false;
            return noCollission();
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.solid = false;
            return this;
        }

        /** How slippery the block is underfoot (0.6 for most blocks; higher slides farther). */
        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            return this;
        }

        public float explosionResistance() { return explosionResistance; }
        public boolean hasCollision() { return hasCollision; }
        public boolean isAir() { return isAir; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isSolid() { return solid; }
        public float friction() { return friction; }
    }
}
