/** Stand-in for Minecraft's Explosion (not served here): the parameters of one explosion and whom it pushed. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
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
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Level level() { return level; }
    public Entity getDirectSourceEntity() { return source; }
    public DamageSource getDamageSource() { return damageSource; }
    public ExplosionDamageCalculator damageCalculator() { return damageCalculator; }
    public Vec3 center() { return center; }
    public float radius() { return radius; }
    public boolean fire() { return fire; }
    public BlockInteraction getBlockInteraction() { return blockInteraction; }

    /** Players knocked back by this explosion, with the push each received. */
    public Map<Player, Vec3> getHitPlayers() {
        return hitPlayers;
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
