/** Stand-in for Minecraft's ExplosionDamageCalculator (not served here): decides what an explosion breaks and hurts. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, net.minecraft.core.BlockPos pos,
                                      net.minecraft.world.level.block.state.BlockState state, float power) {
        return true;
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }
}
