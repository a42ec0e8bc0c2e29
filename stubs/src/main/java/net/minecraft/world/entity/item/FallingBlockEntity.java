/** Stand-in for Minecraft's FallingBlockEntity (not served here): a block falling as an entity. */
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    private boolean cancelDrop;
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    private float fallDamagePerDistance;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Lifts the block at {@code pos} out of the world as a falling entity and adds it to the level. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.removeBlock(pos, false);
        level.addFreshEntity(entity);
        return entity;
    }

    public void setHurtsEntities(float fallDamagePerDistance, int fallDamageMax) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = fallDamagePerDistance;
        this.fallDamageMax = fallDamageMax;
    }

    public void disableDrop() {
        this.cancelDrop = true;
    }

    /**
     * Falls with gravity. On landing it hurts the living entities it meets (per block fallen, up to the maximum) when
     * set to, then settles as its block where that is replaceable, unless its drop was cancelled; then it is gone.
     */
    @Override
    public void tick() {
        super.tick();
        time++;
        float fell = fallDistance;
        setDeltaMovement(getDeltaMovement().add(0.0, isNoGravity() ? 0.0 : -0.04, 0.0));
        move(getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (!onGround() || level().isClientSide) {
            return;
        }
        if (hurtEntities && fell > 0) {
            float damage = Math.min(fallDamageMax, (float) Math.ceil(fell) * fallDamagePerDistance);
            DamageSource source = new DamageSources(level().registryAccess()).fallingBlock(this);
            for (Entity hit : level().getEntities(this, getBoundingBox().inflate(0.0, 0.5, 0.0), e -> e instanceof LivingEntity)) {
                hit.hurt(source, damage);
            }
        }
        BlockPos at = blockPosition();
        // When the block cannot be placed here, nothing drops in this stub; Minecraft drops it as
        // an item when dropItem and the entity-drops game rule allow.
        if (!cancelDrop && level().getBlockState(at).canBeReplaced()) {
            level().setBlock(at, blockState, 3);
        }
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
        tag.putBoolean("HurtEntities", hurtEntities);
        tag.putFloat("FallHurtAmount", fallDamagePerDistance);
        tag.putInt("FallHurtMax", fallDamageMax);
        tag.putBoolean("CancelDrop", cancelDrop);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        time = tag.getInt("Time");
        dropItem = tag.getBoolean("DropItem");
        hurtEntities = tag.getBoolean("HurtEntities");
        fallDamagePerDistance = tag.getFloat("FallHurtAmount");
        fallDamageMax = tag.getInt("FallHurtMax");
        cancelDrop = tag.getBoolean("CancelDrop");
    }
}
