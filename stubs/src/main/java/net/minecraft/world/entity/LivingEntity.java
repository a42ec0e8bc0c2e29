/** Stand-in for Minecraft's LivingEntity (not served here): an entity with health, attributes, effects and hands. */
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import dev.architectury.event.events.common.EntityEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    public float yBodyRot;
    public float yBodyRotO;
    public int deathTime;
    public int hurtTime;
    /** Ticks left in which only a stronger hit lands (see hurt). */
    public int invulnerableTime;
    private float lastHurt;
    private boolean dead;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH);
    }

    /**
     * Defines no synched data: health is a plain field here, while the game keeps it in synched
     * entity data sent to clients.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        tickEffects();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (!isDeadOrDying()) {
            // Always passes zero input, while the game's aiStep passes the entity's own movement
            // inputs to travel.
            travel(Vec3.ZERO);
        } else if (++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) {
            remove(RemovalReason.KILLED); // a dead mob leaves the level after a second
        }
    }

    /**
     * The movement step: the motion plus {@code input} moves the body; then the horizontal motion keeps the friction
     * of the block underfoot times 0.91 (0.91 in the air), and gravity pulls the vertical motion down.
     */
    public void travel(Vec3 input) {
        if (level() == null) {
            return;
        }
        move(getDeltaMovement().add(input));
        float friction = onGround()
                ? level().getBlockState(BlockPos.containing(getX(), getY() - 0.5, getZ())).getBlock().getFriction() : 1.0F;
        double keep = friction * 0.91;
        Vec3 v = getDeltaMovement();
        double gravity = isNoGravity() ? 0.0 : attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08;
        setDeltaMovement(v.x * keep, (v.y - gravity) * 0.98, v.z * keep);
    }

    protected void tickEffects() {
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getScale() {
        return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F;
    }

    @Override
    public float getBbWidth() {
        return super.getBbWidth() * getScale();
    }

    @Override
    public float getBbHeight() {
        return super.getBbHeight() * getScale();
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Nullable
    private DamageSource lastDamageSource;

    /** The source of the last damage taken, or null before any. */
    @Nullable
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /**
     * Takes health straight off (no armour) and records the attacker; returns whether damage was dealt. For 10 ticks
     * after a hit only a stronger hit lands, and it deals just what it exceeds the last one by.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level() != null && level().isClientSide || isDeadOrDying()) {
            return false;
        }
        float dealt = amount;
        if (invulnerableTime > 0) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 10;
        }
        lastHurt = amount;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        hurtTime = 10;
        lastDamageSource = source;
        markHurt();
        setHealth(getHealth() - dealt);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Death: LIVING_DEATH fires first (a false result cancels it), then the loot drops. */
    public void die(DamageSource source) {
        if (dead || EntityEvent.LIVING_DEATH.invoker().die(this, source).isFalse()) {
            return;
        }
        dead = true;
        if (level() != null && !level().isClientSide) {
            dropAllDeathLoot(source);
        }
    }

    protected void dropAllDeathLoot(DamageSource source) {
        dropFromLootTable(source, source.getEntity() instanceof net.minecraft.world.entity.player.Player);
    }

    /**
     * Drops nothing in this stub, while the game rolls the entity's loot table here.
     */
    protected void dropFromLootTable(DamageSource source, boolean causedByPlayer) {
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    public boolean isBaby() {
        return false;
    }

    // ---- combat memory ----

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = tickCount;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /**
     * Only stores a copy or merges into the existing instance; unlike the game, no effect start
     * callbacks run and the effect's attribute modifiers are never applied.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), new MobEffectInstance(effect));
            return true;
        }
        return existing.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    // ---- hands ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandItem : offHandItem;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHandItem = stack;
        } else {
            offHandItem = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public ItemStack getOffhandItem() {
        return offHandItem;
    }

    // ---- using an item over time (drinking, eating) ----

    /** Starts using the stack in {@code hand}; it is finished after its use duration, counted down in tick(). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedItemHand = hand;
            useItemRemaining = stack.getUseDuration(this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** A use stops when its stack left the hand, and is finished when its time runs out; the result goes to the hand. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // Compares by reference, so a different but equal stack put into the hand stops the use;
        // the game compares the item kind with ItemStack.isSameItem and keeps going.
        if (getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
        } else if (--useItemRemaining <= 0) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            stopUsingItem();
            setItemInHand(usedItemHand, result.isEmpty() ? ItemStack.EMPTY : result);
        }
    }

    // ---- persistence (mixin targets) ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Saves only health, hurt time and death time; the game also writes absorption,
        // attributes, active effects and more, so those do not survive a save and load here.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health", 99)) {
            setHealth(tag.getFloat("Health"));
        }
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
