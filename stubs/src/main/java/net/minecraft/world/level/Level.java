/** Stand-in for Minecraft's Level (not served here): plain world state (blocks, entities, time, randomness). */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level implements BlockGetter {
    public final RandomSource random;
    public final boolean isClientSide;

    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public Level(boolean isClientSide, RandomSource random) {
        this.isClientSide = isClientSide;
        this.random = random;
    }

    public Level(boolean isClientSide) {
        this(isClientSide, RandomSource.create());
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** Every built-in registry (dynamic registries such as damage types are created there on demand). */
    public RegistryAccess registryAccess() {
        return RegistryAccess.fromBuiltIns();
    }

    public RandomSource getRandom() {
        return random;
    }

    // --- time ---------------------------------------------------------------------------------

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    // --- blocks -------------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Positions outside build height read as ordinary air here, whereas Minecraft returns void
        // air.
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets the block; returns false when the position is outside build height or nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates, client notifications or light changes
        // follow; in Minecraft, flag bits such as 1 and 2 trigger them.
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState previous = getBlockState(key);
        if (previous.equals(state)) return false;
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always writes air and ignores isMoving; Minecraft puts back the position's fluid block
        // when one is there.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** True when no non-air block lies above the position in its column. */
    public boolean canSeeSky(BlockPos pos) {
        // Counts any stored block at or above the position, even fire or short grass, whereas
        // Minecraft decides by full sky light.
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos at = entry.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() >= pos.getY() && !entry.getValue().isAir()) {
                return false;
            }
        }
        return true;
    }

    /** The collision boxes, in world coordinates, of the blocks whose shapes meet {@code area}. */
    public List<AABB> blockCollisions(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 1, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) continue;
            for (AABB local : state.getCollisionShape(this, pos).toAabbs()) {
                AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
                if (box.intersects(area)) out.add(box);
            }
        }
        return out;
    }

    /** The stored non-air blocks, keyed by position. */
    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    // --- entities -----------------------------------------------------------------------------

    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    public List<Entity> entities() {
        return entities;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) out.add(entity);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities)) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) out.add(cast);
            }
        }
        return out;
    }

    /** The entity of the type nearest to (x, y, z) among those in the box that pass the conditions. */
    public <T extends LivingEntity> T getNearestEntity(Class<? extends T> type, TargetingConditions conditions,
                                                       LivingEntity source, double x, double y, double z, AABB box) {
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T entity : getEntitiesOfClass(type, box, e -> true)) {
            if (!conditions.test(source, entity)) continue;
            double dx = entity.getX() - x, dy = entity.getY() - y, dz = entity.getZ() - z;
            double dist = dx * dx + dy * dy + dz * dz;
            if (dist < best) {
                best = dist;
                nearest = entity;
            }
        }
        return nearest;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) out.add(player);
        }
        return out;
    }

    // --- effects (nothing is drawn or played here) --------------------------------------------

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                            double dx, double dy, double dz) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    // --- explosions (see Explosion.explode) ---------------------------------------------------

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, interaction.blockInteraction).explode();
    }

    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction,
                             ParticleOptions smallParticles, ParticleOptions largeParticles, Holder<SoundEvent> sound) {
        // The particle and sound arguments are dropped, so no effects follow, while Minecraft's
        // explosion uses them.
        return explode(source, damageSource, calculator, x, y, z, radius, fire, interaction);
    }

    /** How an explosion treats blocks. */
    public enum ExplosionInteraction {
        NONE(Explosion.BlockInteraction.KEEP),
        /**
         * Always DESTROY here; Minecraft chooses by game rules, giving KEEP when mobGriefing is
         * off and otherwise destroying with or without decay.
         */
        MOB(Explosion.BlockInteraction.DESTROY);

        private final Explosion.BlockInteraction blockInteraction;

        ExplosionInteraction(Explosion.BlockInteraction blockInteraction) {
            this.blockInteraction = blockInteraction;
        }
    }
}
