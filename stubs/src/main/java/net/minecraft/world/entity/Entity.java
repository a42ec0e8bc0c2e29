/** Stand-in for Minecraft's Entity (not served here): the base of every entity, holding plain position/motion/state. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final int BASE_TICKS_REQUIRED_TO_FREEZE = 140;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public float fallDistance;
    public int tickCount;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /** Writes this entity's saved state: its UUID, position and the subclasses' additional data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        // Position goes in as X, Y and Z doubles, while Minecraft writes a Pos list of three
        // doubles along with motion, rotation and fire, so the save formats differ.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads the state {@link #saveWithoutId} wrote. */
    public void load(CompoundTag tag) {
        uuid = tag.getUUID("UUID");
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        readAdditionalSaveData(tag);
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- ticking and removal ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        tickCount++;
        if (isInWater()) {
            clearFire();
        }
        if (remainingFireTicks > 0 && !fireImmune()) {
            // Burning costs a point of health each second; water puts the fire out.
            if (remainingFireTicks % 20 == 0 && level != null) {
                hurt(new DamageSources(level.registryAccess()).onFire(), 1.0F);
            }
            remainingFireTicks--;
        } else if (remainingFireTicks > 0) {
            remainingFireTicks = Math.max(0, remainingFireTicks - 4);
        }
        // Frozen ticks thaw by two a tick; a fully frozen entity takes a point of freeze damage every two seconds.
        if (isFullyFrozen() && tickCount % 40 == 0 && level != null) {
            hurt(new DamageSources(level.registryAccess()).freeze(), 1.0F);
        }
        ticksFrozen = Math.max(0, ticksFrozen - 2);
    }

    /**
     * Moves by {@code motion} axis by axis (y, then x, then z), stopping at the collision boxes of the blocks in the
     * way: a blocked axis loses its motion and sets horizontalCollision or verticalCollision (onGround when falling).
     * Then every block the body overlaps is told the entity is inside it.
     */
    public void move(Vec3 motion) {
        double[] d = {motion.x, motion.y, motion.z};
        double[] box = corners(getBoundingBox());
        List<double[]> walls = new ArrayList<>();
        if (!noPhysics && level != null) {
            for (AABB wall : level.blockCollisions(getBoundingBox().expandTowards(motion))) walls.add(corners(wall));
        }
        // Axes go in the fixed order y, x, z; Minecraft takes y first and then the horizontal axis
        // with the larger motion, so sliding along corners can end elsewhere.
        for (int axis : new int[] {1, 0, 2}) {
            for (double[] w : walls) {
                boolean across = true;
                for (int o = 0; o < 3; o++) {
                    if (o != axis && (w[o + 3] <= box[o] + 1.0E-7 || w[o] >= box[o + 3] - 1.0E-7)) across = false;
                }
                if (!across) continue;
                if (d[axis] > 0 && w[axis] >= box[axis + 3] - 1.0E-7) d[axis] = Math.min(d[axis], w[axis] - box[axis + 3]);
                if (d[axis] < 0 && w[axis + 3] <= box[axis] + 1.0E-7) d[axis] = Math.max(d[axis], w[axis + 3] - box[axis]);
            }
            box[axis] += d[axis];
            box[axis + 3] += d[axis];
        }
        horizontalCollision = d[0] != motion.x || d[2] != motion.z;
        verticalCollision = d[1] != motion.y;
        setOnGround(verticalCollision && motion.y < 0);
        setPos(getX() + d[0], getY() + d[1], getZ() + d[2]);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(d[0] != motion.x ? 0 : v.x, d[1] != motion.y ? 0 : v.y, d[2] != motion.z ? 0 : v.z);
        // Landing only zeroes fallDistance here; Minecraft's move hands it to the block landed on,
        // which deals fall damage, and also steps up low ledges, which this stub never does.
        fallDistance = onGround() ? 0.0F : fallDistance - (float) Math.min(0.0, d[1]);
        if (level != null) {
            AABB inside = getBoundingBox().deflate(1.0E-7);
            for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(inside.minX, inside.minY, inside.minZ),
                    BlockPos.containing(inside.maxX, inside.maxY, inside.maxZ))) {
                BlockState state = level.getBlockState(pos);
                if (!state.isAir()) state.getBlock().onEntityInside(state, level, pos.immutable(), this);
            }
        }
    }

    private static double[] corners(AABB box) {
        return new double[] {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /** Marks the entity removed; it leaves the level's entity list at once. */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (level != null) level.removeEntity(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /** The y at a fraction of the entity's height above its feet. */
    public double getY(double fraction) {
        return position.y + getBbHeight() * fraction;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        // The partial tick is ignored, so this gives the current eye position rather than
        // Minecraft's one interpolated from xo, yo and zo.
        return getEyePosition();
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        xo = x;
        yo = y;
        zo = z;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        // Pitch is clamped to [-90, 90] on every set here; Minecraft's setter keeps any finite
        // value and leaves clamping to its callers.
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** Unit vector the entity faces, from pitch and yaw in degrees. */
    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // ---- size ----

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    // ---- distance ----

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // ---- interaction flags ----

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Any player as cause gets past invulnerability here, and fire immunity is not checked;
        // Minecraft lets through only creative players and damage tagged to bypass
        // invulnerability, and refuses fire damage to fire-immune entities.
        return isRemoved() || invulnerable && !(source.getEntity() instanceof net.minecraft.world.entity.player.Player);
    }

    /** Plain entities take no damage; returns whether damage was applied. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    protected void markHurt() {
        hurtMarked = true;
    }

    public void onExplosionHit(@Nullable Entity entity) {
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** In water when the block at the entity's feet is water. */
    public boolean isInWater() {
        // Only a water block at the feet counts here; Minecraft counts water whose fluid height
        // reaches the bounding box anywhere, waterlogged blocks included.
        return level != null && level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public boolean isInWaterOrRain() {
        return isInWater();
    }

    // ---- riding ----

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    // ---- fire and freezing ----

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return BASE_TICKS_REQUIRED_TO_FREEZE;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    // ---- tags ----

    // ---- names ----

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    /**
     * The flag is dropped here, while Minecraft stores it in synched data for isCustomNameVisible.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    /** Why an entity left the world. */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER
    }
}
