/** Stand-in for Minecraft's SimpleExplosionDamageCalculator (not served here): fixed flags for block breaking, damage and knockback. */
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleExplosionDamageCalculator extends ExplosionDamageCalculator {
    private final boolean explodesBlocks;
    private final boolean damagesEntities;
    private final Optional<Float> knockbackMultiplier;

    /** The last argument stands for the real HolderSet of immune blocks; it is only stored. */
    public SimpleExplosionDamageCalculator(boolean explodesBlocks, boolean damagesEntities,
                                           Optional<Float> knockbackMultiplier, Optional<?> immuneBlocks) {
        this.explodesBlocks = explodesBlocks;
        this.damagesEntities = damagesEntities;
        this.knockbackMultiplier = knockbackMultiplier;
    }

    @Override
    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return explodesBlocks;
    }

    @Override
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return damagesEntities;
    }

    @Override
    public float getKnockbackMultiplier(Entity entity) {
        return knockbackMultiplier.orElse(1.0F);
    }
}
