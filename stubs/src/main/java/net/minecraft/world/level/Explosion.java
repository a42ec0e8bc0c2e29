/** Stand-in for Minecraft's Explosion (not served here): one explosion, which hurts, pushes and may break blocks. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Vec3 center;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.damageCalculator = damageCalculator == null ? new ExplosionDamageCalculator() : damageCalculator;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    /**
     * Goes off: every entity within the radius but the source is pushed away from the centre and, where the
     * calculator allows, hurt, both by {@code 1 - distance / radius}; then, when the interaction destroys
     * blocks, the blocks within the radius whose explosion resistance is below 2.5 times the radius break. No fire.
     */
    public Explosion explode() {
        DamageSource damage = damageSource != null ? damageSource
                : new DamageSources(level.registryAccess()).source(DamageTypes.EXPLOSION, source);
        for (Entity entity : level.getEntities(source, new AABB(center, center).inflate(radius))) {
            Vec3 away = entity.getBoundingBox().getCenter().subtract(center);
            // Blocks in the way are ignored; Minecraft scales impact by how much of the entity the
            // blast can see.
            double impact = 1.0 - away.length() / radius;
            if (impact <= 0.0) continue;
            if (damageCalculator.shouldDamageEntity(this, entity)) entity.hurt(damage, (float) (4.0 * radius * impact));
            Vec3 push = (away.lengthSqr() < 1.0E-8 ? new Vec3(0, 1, 0) : away.normalize())
                    .scale(impact * damageCalculator.getKnockbackMultiplier(entity));
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
            if (entity instanceof Player player && !player.isSpectator()) hitPlayers.put(player, push);
        }
        if (blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY) {
            // A fixed resistance cutoff decides here; Minecraft casts rays from the centre whose
            // strength decays.
            for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(center.subtract(radius, radius, radius)),
                    BlockPos.containing(center.add(radius, radius, radius)))) {
                BlockState state = level.getBlockState(pos);
                if (!state.isAir() && pos.distToCenterSqr(center) <= radius * radius
                        && state.getBlock().getExplosionResistance() < 2.5 * radius
                        && damageCalculator.shouldBlockExplode(this, level, pos, state, radius)) {
                    level.removeBlock(pos, false);
                }
            }
        }
        return this;
    }

    /** Players knocked back by this explosion, with the push each received. */
    public Map<Player, Vec3> getHitPlayers() {
        return hitPlayers;
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}
