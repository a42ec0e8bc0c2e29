/*
 * Defines a flying melee mob whose rune, tier and power live in synced entity data, so the server
 * and the client read them through the same accessors. conjureFrom writes those three values and
 * derives the body scale and base attributes from them. tick then runs on the server only: it
 * copies the owner and order from this object's SummonedEntity state into synced data, emits trail
 * particles, and drives the manipulation-specific ranged attack and the tier-gated aura. A
 * successful vanilla melee hit also applies the manipulation's affliction. Rune, power and tier
 * are saved to NBT here, while owner and order are mirrored again on every server tick.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A flying conjured creature: registered as {@link ModEntities#CONJURED}.
 *
 * <p>Synced data carries the rune + tier + power plus the two summon fields. Attributes scale with
 * power; size scales with tier. Every entity keeps its vanilla melee brain; its manipulation adds an
 * on-hit affliction and a small per-manipulation behaviour.</p>
 */
public class ConjuredEntity extends PathfinderMob {

    /**
     * Holds the rune id as a string, defaulting to the PROJECT rune; rune() parses it back through
     * migrateLegacy on every read.
     */
    private static final EntityDataAccessor<String> RUNE =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.STRING);
    /**
     * Stored as a float, so conjureFrom narrows the double power and power() returns it at float
     * precision.
     */
    private static final EntityDataAccessor<Float> POWER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Holds a ManipulationTier ordinal; tier() clamps it because readAdditionalSaveData copies any
     * saved int in unchecked.
     */
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.INT);
    /** Summoner UUID mirrored into synced data so the client can recognise summons. */
    private static final EntityDataAccessor<String> SUMMONER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.STRING);
    /** Current SummonOrder ordinal, mirrored for the client. */
    private static final EntityDataAccessor<Integer> ORDER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.INT);

    /**
     * FlyingMoveControl (turn limit 20, hovering in place) together with no gravity keeps the body
     * airborne; it pairs with the flying navigation from createNavigation.
     */
    public ConjuredEntity(EntityType<? extends ConjuredEntity> type, Level world) {
        super(type, world);
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    /**
     * Default attributes, registered in ModEntities.register; conjureFrom overwrites health and
     * damage, so these values hold only for an entity that was never conjured.
     */
    public static AttributeSupplier.Builder createConjuredAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FLYING_SPEED, 0.6D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    // ---- data -------------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults apply until conjureFrom or a save load runs; an empty SUMMONER tag means
        // no owner, and ORDER 0 means the first SummonOrder.
        super.defineSynchedData(builder);
        builder.define(RUNE, RuneDefinitions.PROJECT.id().toString());
        builder.define(POWER, 1.0F);
        builder.define(TIER, 0);
        builder.define(SUMMONER, "");
        builder.define(ORDER, 0);
    }

    /** Mirror the mixin-owned order/owner into synced data; only writes when a value changed. */
    private void mo_mana$syncSummonState() {
        // The cast throws ClassCastException unless this class implements SummonedEntity at
        // runtime, and tick calls this on every server tick.
        SummonedEntity self = (SummonedEntity) this;
        UUID owner = self.mo_mana$getSummonerUuid();
        String encoded = owner == null ? "" : owner.toString();
        if (!encoded.equals(this.entityData.get(SUMMONER))) {
            this.entityData.set(SUMMONER, encoded);
        }
        int order = self.mo_mana$getOrder().ordinal();
        if (order != this.entityData.get(ORDER)) {
            this.entityData.set(ORDER, order);
        }
    }

    /** True when the synced tag says this entity answers to the given summoner. */
    public boolean isSummonerUuid(UUID candidate) {
        // An entity with no owner stores an empty tag, so no candidate UUID matches it.
        String encoded = this.entityData.get(SUMMONER);
        return !encoded.isEmpty() && encoded.equals(candidate.toString());
    }

    /** Current standing order, as tracked in synced data. */
    public SummonOrder trackedOrder() {
        // SummonOrder.byId maps an out-of-range synced value to FOLLOW instead of throwing.
        return SummonOrder.byId(this.entityData.get(ORDER));
    }

    // ---- goals ------------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Lower priority numbers win; melee keeps chasing a target it can no longer see, and the
        // target goal picks the nearest Monster in line of sight, so a conjured entity attacks
        // monsters without being told.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    protected PathNavigation createNavigation(Level world) {
        // Flying navigation matches the FlyingMoveControl set in the constructor; it can float and
        // pass through open doors but not open them.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, world);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(true);
        return navigation;
    }

    // ---- conjuration ------------------------------------------------------------------

    /** Configure rune, tier and power, then set the body size and attributes they call for. */
    public void conjureFrom(RuneDefinition rune, ManipulationTier tier, double power) {
        // Writing into synced data sends the new rune, power and tier to clients; tier is stored
        // as its ordinal.
        this.entityData.set(RUNE, rune.id().toString());
        this.entityData.set(POWER, (float) power);
        this.entityData.set(TIER, tier.ordinal());

        // The exhaustive switch sets the SCALE base value that sizes the body; the null check
        // skips it if the attribute is absent.
        double scale = switch (tier) {
            case I -> 0.6D;
            case II -> 0.9D;
            case III -> 1.3D;
        };
        AttributeInstance size = this.getAttribute(Attributes.SCALE);
        if (size != null) {
            size.setBaseValue(scale);
        }

        // Generic values come first, for example power 2 gives health 8+12=20 and damage 2+5=7.
        applyScaledAttribute(Attributes.MAX_HEALTH, 8.0D + power * 6.0D);
        applyScaledAttribute(Attributes.ATTACK_DAMAGE, 2.0D + power * 2.5D);

        // tierStrength is the tier ordinal; each case below replaces the generic base value rather
        // than adding to it, because setBaseValue overwrites, e.g. ignite at power 2 and ordinal 2
        // gives damage 3+6=9 instead of 7, and speed 0.28+0.06=0.34.
        int tierStrength = tier.ordinal();
        // Only the path of the manipulation id is matched, so the namespace plays no part.
        switch (rune.manipulation().id().getPath()) {
            case "ignite" -> {
                applyScaledAttribute(Attributes.ATTACK_DAMAGE, 3.0D + power * 3.0D);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.28D + tierStrength * 0.03D);
            }
            case "extract" -> {
                applyScaledAttribute(Attributes.MAX_HEALTH, 10.0D + power * 7.0D);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.22D + tierStrength * 0.02D);
            }
            case "destabilize" -> {
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.34D + tierStrength * 0.05D);
                applyScaledAttribute(Attributes.FLYING_SPEED, 0.7D + tierStrength * 0.12D);
            }
            case "liquefy" -> {
                applyScaledAttribute(Attributes.ATTACK_DAMAGE, 1.5D + power * 1.7D);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.32D + tierStrength * 0.04D);
            }
            case "condense" -> {
                applyScaledAttribute(Attributes.MAX_HEALTH, 16.0D + power * 10.0D);
                applyScaledAttribute(Attributes.ATTACK_DAMAGE, 4.0D + power * 3.5D);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.16D + tierStrength * 0.015D);
            }
            case "mobilize" -> {
                applyScaledAttribute(Attributes.MAX_HEALTH, 6.0D + power * 4.0D);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.4D + tierStrength * 0.06D);
                applyScaledAttribute(Attributes.FLYING_SPEED, 0.85D + tierStrength * 0.15D);
            }
            case "project" -> applyScaledAttribute(Attributes.FOLLOW_RANGE, 36.0D + tierStrength * 8.0D);
            // Unlisted manipulations keep the generic health and damage and the registered
            // defaults for everything else.
            default -> {
            }
        }
        // Runs after max health may have changed, so the entity starts at full health for its new
        // maximum.
        this.setHealth(this.getMaxHealth());
    }

    /**
     * Silently skips any attribute the entity does not have.
     */
    private void applyScaledAttribute(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    // ---- accessors --------------------------------------------------------------------

    @Nullable
    public RuneDefinition rune() {
        // tryParse returns null for a malformed string; both that and a null from migrateLegacy
        // leave the rune null.
        ResourceLocation id = ResourceLocation.tryParse(this.entityData.get(RUNE));
        return id == null ? null : RuneDefinitions.migrateLegacy(id);
    }

    @Nullable
    public ManaManipulation manipulation() {
        RuneDefinition rune = this.rune();
        return rune == null ? null : rune.manipulation();
    }

    /**
     * Clamps into the enum's range, so a stored 7 becomes the last tier and -1 becomes the first.
     */
    public ManipulationTier tier() {
        int ordinal = Math.max(0, Math.min(ManipulationTier.values().length - 1, this.entityData.get(TIER)));
        return ManipulationTier.values()[ordinal];
    }

    public double power() {
        return this.entityData.get(POWER);
    }

    /**
     * Falls back to a fixed colour when no rune resolves; otherwise the rune supplies a colour for
     * the current tier.
     */
    public int color() {
        RuneDefinition rune = this.rune();
        return rune == null ? 0xE86AF0 : rune.color(this.tier());
    }

    // ---- behaviour --------------------------------------------------------------------

    @Override
    public boolean doHurtTarget(Entity target) {
        // The affliction runs only after the vanilla hit lands; a miss returns false without it.
        boolean landed = super.doHurtTarget(target);
        if (!landed) {
            return false;
        }
        ManaManipulation manipulation = this.manipulation();
        // afflict needs a ServerLevel, so nothing happens on the client; the magnitude is the
        // tier's unit scaled by power.
        if (manipulation != null && this.level() instanceof ServerLevel world) {
            manipulation.afflict(world, this, target, SpellMagnitude.unit(this.tier()).scaled(this.power()), 1.0D);
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel world) {
            // Mirroring every server tick keeps the client's owner and order tags current with
            // whatever last changed the summon state.
            this.mo_mana$syncSummonState();
            ManaManipulation manipulation = this.manipulation();
            // One particle every 4th tick, at mid-height with a small spread, as a trail.
            if (manipulation != null && this.tickCount % 4 == 0) {
                world.sendParticles(manipulation.trailParticle(),
                        this.getX(), this.getY() + this.getBbHeight() * 0.5D, this.getZ(),
                        1, 0.22D, 0.28D, 0.22D, 0.01D);
            }
            if (manipulation != null) {
                tickFamilyBehaviour(world, manipulation);
            }
        }
    }

    /**
     * Per-manipulation attack on the current target on a tier-based cooldown, plus, from tier II up,
     * a periodic aura on nearby non-friendly entities.
     */
    private void tickFamilyBehaviour(ServerLevel world, ManaManipulation manipulation) {
        // The cooldown shortens with tier: ordinals 0, 1 and 2 give 42, 34 and 26 ticks, and the
        // floor of 14 caps it from below.
        LivingEntity target = this.getTarget();
        int tierStrength = this.tier().ordinal();
        int cooldown = Math.max(14, 42 - tierStrength * 8);
        // 196 is 14 squared, so the target must be within 14 blocks; the modulo fires on a fixed
        // tick schedule, not counted from the last attack.
        if (target != null && target.isAlive() && this.distanceToSqr(target) <= 196.0D
                && this.tickCount % cooldown == 0) {
            // The attack starts at 65% of body height.
            Vec3 from = this.position().add(0.0D, this.getBbHeight() * 0.65D, 0.0D);
            switch (manipulation.id().getPath()) {
                // The arc strength grows with power (1 + 0.8 per power) and the tier ordinal is
                // passed through.
                case "destabilize" -> ManaArcs.strike(world, this, target, from,
                        1.0D + this.power() * 0.8D, tierStrength);
                // Draws a particle line to the target's centre, deals 1 + power PROJECT damage,
                // then adds the same affliction as a melee hit.
                case "project" -> {
                    drawManaLine(world, manipulation, from,
                            target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D));
                    SpellEffects.damage(target, ModDamageTypes.source(world, ModDamageTypes.PROJECT, this),
                            1.0D + this.power());
                    manipulation.afflict(world, this, target,
                            SpellMagnitude.unit(this.tier()).scaled(this.power()), 1.0D);
                }
                // Pushes the target relative to this entity's position, using one amount scaled by
                // power and one by tier.
                case "mobilize" -> SpellEffects.push(target, this.position(), 0.65D + this.power() * 0.22D,
                        0.35D + tierStrength * 0.12D);
                default -> {
                }
            }
        }

        // The aura skips ordinal 0; its interval is 22 ticks at ordinal 1 and 16 at ordinal 2, and
        // its box grows by 2.3 or 3.1 blocks.
        if (tierStrength != 0 && this.tickCount % Math.max(12, 28 - tierStrength * 6) == 0) {
            double radius = 1.5D + tierStrength * 0.8D;
            // getEntities excludes this entity itself; the filter also drops dead entities,
            // spectators and anything Summons counts as friendly.
            for (Entity nearby : world.getEntities(this, this.getBoundingBox().inflate(radius),
                    entity -> entity.isAlive() && !entity.isSpectator() && !Summons.isFriendly(this, entity))) {
                switch (manipulation.id().getPath()) {
                    // The aura affliction uses a reduced last argument, 0.55 at ordinal 1 and 0.75
                    // at ordinal 2, against 1.0 for direct hits.
                    case "ignite", "extract", "destabilize", "liquefy", "condense" -> manipulation.afflict(
                            world, this, nearby, SpellMagnitude.unit(this.tier()).scaled(this.power()),
                            0.35D + tierStrength * 0.2D);
                    case "mobilize" -> SpellEffects.push(nearby, this.position(), 0.18D + tierStrength * 0.12D, 0.06D);
                    // Project gives no aura effect except at ordinal 2.
                    case "project" -> {
                        if (tierStrength == 2) {
                            manipulation.afflict(world, this, nearby,
                                    SpellMagnitude.unit(this.tier()).scaled(this.power()), 0.35D);
                        }
                    }
                    default -> {
                    }
                }
            }
        }
    }

    private static void drawManaLine(
            ServerLevel world,
            ManaManipulation manipulation,
            Vec3 from,
            Vec3 to) {
        Vec3 delta = to.subtract(from);
        // Uses about two points per block with at least 4 steps, e.g. a distance of 5.3 gives
        // ceil(10.6)=11 steps and 12 particles, both ends included.
        int steps = Math.max(4, (int) Math.ceil(delta.length() * 2.0D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            world.sendParticles(manipulation.trailParticle(), point.x, point.y, point.z,
                    1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Falling and drowning damage are ignored outright; every other source goes to the vanilla
        // checks.
        if (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_DROWNING)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot shove it through collision.
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Stays in the world when difficulty is peaceful.
        return false;
    }

    // ---- persistence ------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        // Only rune, power and tier are written; owner and order are not saved by this method.
        super.addAdditionalSaveData(nbt);
        nbt.putString("ConjuredRune", this.entityData.get(RUNE));
        nbt.putFloat("ConjuredPower", this.entityData.get(POWER));
        nbt.putInt("ConjuredTier", this.entityData.get(TIER));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        // Old rune ids are migrated, and an id that is unreadable or unresolved becomes the
        // PROJECT rune; a save with no tier key takes its tier from the legacy id.
        if (nbt.contains("ConjuredRune")) {
            ResourceLocation oldId = ResourceLocation.tryParse(nbt.getString("ConjuredRune"));
            RuneDefinition migrated = oldId == null ? null : RuneDefinitions.migrateLegacy(oldId);
            this.entityData.set(RUNE, migrated == null ? RuneDefinitions.PROJECT.id().toString() : migrated.id().toString());
            if (!nbt.contains("ConjuredTier") && oldId != null) {
                this.entityData.set(TIER, RuneDefinitions.legacyTier(oldId).ordinal());
            }
        }
        // When a key is missing, the value already in synced data, such as the default power 1.0,
        // stays.
        if (nbt.contains("ConjuredPower")) {
            this.entityData.set(POWER, nbt.getFloat("ConjuredPower"));
        }
        // An explicit saved tier is copied in unclamped; tier() clamps it on read.
        if (nbt.contains("ConjuredTier")) {
            this.entityData.set(TIER, nbt.getInt("ConjuredTier"));
        }
    }
}
