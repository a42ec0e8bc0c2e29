package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A cast's projectile: one class, behaviour driven by whatever {@link ManaManipulation} the
 * shape's rune hands it. It owns flight — gravity, collision, trail particles —
 * and hands the actual hit to the manipulation.
 */
public class SpellProjectileEntity extends Projectile {
	private static final EntityDataAccessor<String> RUNE = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.STRING);
	private static final EntityDataAccessor<String> FORM = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.STRING);
	private static final EntityDataAccessor<Float> COMMITTED_MANA = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> POWER = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> TIER = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
	/** {@link Entity#getId()} of the impaled host entity; {@code 0} = not embedded. */
	private static final EntityDataAccessor<Integer> EMBEDDED_TARGET = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
	/** Wave mode core: the zone's full width; {@code 0} = an ordinary travelling projectile. */
	private static final EntityDataAccessor<Float> WAVE_WIDTH = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Boolean> ANNIHILATOR = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> ANNIHILATOR_SPENT = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Float> ANNIHILATOR_BEAM_LENGTH = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> ANNIHILATOR_LINGER_START = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Float> ANNIHILATOR_DIRECTION_X = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> ANNIHILATOR_DIRECTION_Y = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> ANNIHILATOR_DIRECTION_Z = SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);

	/** Magnetic range for homing spells - no LOS needed. */
	private static final double HOMING_RANGE = 20.0D;
	/**
	 * Per-tick blend toward the locked target. 0.22 (not a teleport) so it arcs and
	 * can be outrun.
	 */
	private static final double HOMING_TURN = 0.22D;
	/** A rune-only cast (no form) fires as a plain projectile. */
	private ResourceLocation runeId = RuneDefinitions.PROJECT.id();
	private ResourceLocation formId = SpellForms.PROJECTILE.id();
	/** Share of power each embedded pulse deals. */
	private static final double EMBED_PULSE_SHARE = 0.35D;
	/** Share of power kept per chain hop - each jump weaker. */
	private static final double CHAIN_FALLOFF = 0.75D;
	/** Share of the shot's speed given to a carried caster. */
	private static final double CARRY_SPEED_SHARE = 0.92D;
	/** Horizontal push a wave gives to what it catches. */
	private static final double WAVE_CARRY = 0.55D;
	/** Vertical push a wave gives to what it catches. */
	private static final double WAVE_LIFT = 0.28D;
	private static final double WAVE_HEIGHT = 2.0D;
	/** Ticks between the wet ground patches a wave leaves. */
	private static final int WAVE_TRAIL_INTERVAL = 3;

	private double committedMana;
	private ManipulationTier tier = ManipulationTier.I;

	@Nullable
	private Vec3 annihilatorOrigin;

	public SpellProjectileEntity(EntityType<? extends SpellProjectileEntity> type, Level world) {
		super(type, world);
	}

	public static SpellProjectileEntity create(ServerLevel world, ServerPlayer caster, RuneDefinition rune, double power, double impactRadius) {
		var projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
		projectile.setOwner(caster);
		projectile.runeId = rune.id();
		projectile.power = power;
		projectile.impactRadius = impactRadius;
		// Push the new rune and power into entity data so clients render the right colour and
		// trail from the first tick.
		projectile.syncTrackedIdentity();
		return projectile;
	}

	public void configure(SpellComposition composition, double power, double impactRadius, double gravity, int lifetimeTicks) {
		this.runeId = composition.manipulationRune().id();
		this.formId = composition.form().id();
		this.committedMana = composition.committedMana();
		this.tier = composition.tier();
		this.power = power;
		this.impactRadius = impactRadius;
		this.gravity = gravity;
		this.lifetimeTicks = lifetimeTicks;
		syncTrackedIdentity();
	}

	/**
	 * The rune from the tracked data, migrated from legacy ids; falls back to the registry
	 * entry for {@link #runeId}.
	 */
	@Nullable
	public RuneDefinition rune() {
		// Prefer the synced rune string because on the client only the entity data is filled in,
		// and runeId keeps its default there. A tracked id that does not migrate falls through to
		// the registry lookup of runeId.
		ResourceLocation tracked = ResourceLocation.tryParse(entityData.get(RUNE));
		if (tracked != null) {
			RuneDefinition migrated = RuneDefinitions.migrateLegacy(tracked);
			if (migrated != null) {
				return migrated;
			}
		}
		return RuneDefinitionRegistry.get(runeId);
	}

	/**
	 * The manipulation declared by the shape's rune. An unresolved rune returns {@code null}.
	 */
	@Nullable
	public ManaManipulation manipulation() {
		RuneDefinition rune = rune();
		return rune == null ? null : rune.manipulation();
	}

	/** The mana-scaled magnitude this shot was minted with; mirrored via entity data for trails. */
	public double power() {
		return entityData.get(POWER);
	}

	public ManipulationTier tier() {
		ManipulationTier[] tiers = ManipulationTier.values();
		int tierIndex = entityData.get(TIER);
		// Clamp the synced ordinal into the enum's range, so an out-of-range value picks the first
		// or last tier instead of throwing.
		return tiers[Math.max(0, Math.min(tiers.length - 1, tierIndex))];
	}

	/** Colour the body from the rune definition declared by the shape. */
	public int color() {
		RuneDefinition rune = rune();
		return rune == null ? 0xE86AF0 : rune.color(tier());
	}

	public boolean isAnnihilator() {
		return entityData.get(ANNIHILATOR);
	}

	public boolean isAnnihilatorSpent() {
		return entityData.get(ANNIHILATOR_SPENT);
	}

	public float annihilatorBeamLength() {
		return entityData.get(ANNIHILATOR_BEAM_LENGTH);
	}

	public Vec3 facing() {
		return annihilatorDirection();
	}

	public Vec3 annihilatorDirection() {
		Vec3 direction = new Vec3(
				entityData.get(ANNIHILATOR_DIRECTION_X),
				entityData.get(ANNIHILATOR_DIRECTION_Y),
				entityData.get(ANNIHILATOR_DIRECTION_Z)
		);
		// A zero or near-zero vector cannot be normalised, so it falls back to +Z, the same
		// default defineSynchedData gives the Z component.
		return direction.lengthSqr() < 1.0e-6D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
	}

	public float annihilatorBeamAlpha(float tickDelta) {
		if (!isAnnihilatorSpent()) {
			return 1.0F;
		}
		float elapsed = tickCount + tickDelta - entityData.get(ANNIHILATOR_LINGER_START);
		// Linear fade over the linger. For example, 9 ticks into an 18-tick linger gives 1 - 9/18
		// = 0.5, and anything past 18 stays at 0.
		return Math.max(0.0F, 1.0F - (elapsed / ANNIHILATOR_LINGER_DURATION));
	}

	public void setAnnihilator(boolean annihilator) {
		entityData.set(ANNIHILATOR, annihilator);
	}

	public void setFacing(Vec3 direction) {
		setAnnihilatorDirection(direction);
	}

	public void setAnnihilatorDirection(Vec3 direction) {
		Vec3 normalized = direction.lengthSqr() < 1.0e-6D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
		entityData.set(ANNIHILATOR_DIRECTION_X, (float) normalized.x);
		entityData.set(ANNIHILATOR_DIRECTION_Y, (float) normalized.y);
		entityData.set(ANNIHILATOR_DIRECTION_Z, (float) normalized.z);
	}

	/**
	 * Let this shot strike up to {@code count} further entities along its path rather than expiring
	 * at the first. 0 = the first hit ends the flight.
	 */
	public void setPierce(int count) {
		// Negative counts clamp to 0, which means the first hit ends the flight.
		this.pierceRemaining = Math.max(0, count);
	}

	public void setImpactRadius(double impactRadius) {
		this.impactRadius = Math.max(0.0D, impactRadius);
	}

	/** Turn this shot into a curving, self-seeking spell instead of a straight one. */
	public void setHoming(boolean homing) {
		this.homing = homing;
	}

	public void setCarriesCaster(boolean carries) {
		this.carriesCaster = carries;
	}

	/**
	 * Make this a wave shot: passive collision (nothing individual is "hit"), sweeping a front
	 * of the given width.
	 */
	public void setWave(double width) {
		entityData.set(WAVE_WIDTH, (float) Math.max(0.0D, width));
	}

	public float waveWidth() {
		return entityData.get(WAVE_WIDTH);
	}

	public boolean isWave() {
		return waveWidth() > 0.0F;
	}

	/** Let this shot bounce into {@code jumps} more targets within {@code range} of each hit. */
	public void setChain(int jumps, double range) {
		this.chainJumps = Math.max(0, jumps);
		this.chainRange = Math.max(0.0D, range);
	}

	/** Let this shot impale its target for {@code ticks}, pulsing every {@code pulseInterval} ticks. */
	public void setEmbed(int ticks, int pulseInterval) {
		this.embedTicks = Math.max(0, ticks);
		// A pulse interval below 1 is raised to 1, since it is used as a modulo divisor.
		this.embedPulseTicks = Math.max(1, pulseInterval);
	}

	public boolean isEmbedded() {
		return entityData.get(EMBEDDED_TARGET) != 0;
	}

	@Nullable
	private Entity embeddedHost() {
		int id = entityData.get(EMBEDDED_TARGET);
		return id == 0 ? null : level().getEntity(id);
	}

	public void setExplosionPower(float explosionPower) {
		this.explosionPower = Math.max(0.0F, explosionPower);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(RUNE, RuneDefinitions.PROJECT.id().toString());
		builder.define(FORM, SpellForms.PROJECTILE.id().toString());
		builder.define(COMMITTED_MANA, 1.0F);
		builder.define(TIER, ManipulationTier.I.ordinal());
		builder.define(EMBEDDED_TARGET, 0);
		builder.define(WAVE_WIDTH, 0.0F);
		builder.define(POWER, 1.0F);
		builder.define(ANNIHILATOR, false);
		builder.define(ANNIHILATOR_SPENT, false);
		builder.define(ANNIHILATOR_BEAM_LENGTH, 0.0F);
		builder.define(ANNIHILATOR_LINGER_START, 0);
		builder.define(ANNIHILATOR_DIRECTION_X, 0.0F);
		builder.define(ANNIHILATOR_DIRECTION_Y, 0.0F);
		builder.define(ANNIHILATOR_DIRECTION_Z, 1.0F);
	}

	/** Mirror the server-side identity into entity data for the renderer and trails. */
	private void syncTrackedIdentity() {
		// Power and committed mana go over the wire as floats, so clients see them at reduced
		// precision.
		entityData.set(RUNE, runeId.toString());
		entityData.set(FORM, formId.toString());
		entityData.set(COMMITTED_MANA, (float) committedMana);
		entityData.set(TIER, tier.ordinal());
		entityData.set(POWER, (float) power);
	}

	private double power = 1.0;
	private double impactRadius = 1.5;
	private double gravity = 0.03;
	private int lifetimeTicks = 120;
	private int ticksAlive;
	private int pierceRemaining;
	/** Homing: the shot curves toward the nearest living target and can be outrun. */
	private boolean homing;
	/** Embed: sinks into the target, pulsing until {@link #embedRemaining} runs out. */
	private int embedTicks;
	private int embedPulseTicks = 10;
	private int embedRemaining;
	/** Chain: bounces to up to this many more targets within {@link #chainRange}. */
	private int chainJumps;
	private double chainRange = 6.0D;
	/**
	 * The carrying charge: while it flies, the caster is dragged with it at most-but-not-all of
	 * its speed.
	 */
	private boolean carriesCaster;
	/** Wave bookkeeping: who the front has already washed (a wave hits each thing once). */
	private final Set<UUID> swept = new HashSet<>();
	private int sinceTrail;
	private float explosionPower;

	public static final int ANNIHILATOR_LINGER_DURATION = 18;
	public static final double ANNIHILATOR_RANGE = 96.0D;
	private final Set<UUID> struck = new HashSet<>();
	private int annihilatorLingerTicks;

	/**
	 * Step the flight: resolve collisions along this tick's movement, then move, steer, sweep
	 * and trail.
	 */
	@Override
	public void tick() {
		super.tick();

		// An embedded shot is no body in the air - it is a pulse source clinging to its host.
		if (isEmbedded()) {
			tickEmbedded();
			return;
		}

		if (isAnnihilatorSpent()) {
			if (level() instanceof ServerLevel) {
				annihilatorLingerTicks++;
				// The linger countdown runs only on the server; the client just fades by the
				// synced start tick until the discard arrives.
				if (annihilatorLingerTicks >= ANNIHILATOR_LINGER_DURATION) {
					discard();
				}
			}
			return;
		}

		// Record the launch point on the first unspent tick so the later beam can span from here
		// to the endpoint.
		if (isAnnihilator() && annihilatorOrigin == null) {
			annihilatorOrigin = position();
		}

		if (level() instanceof ServerLevel) {
			// Resolve up to 8 hits per tick so a piercing shot can pass through several entities;
			// a block hit ends the search.
			for (int impacts = 0; impacts < 8; impacts++) {
				HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
				if (hitResult.getType() == HitResult.Type.MISS) {
					break;
				}
				onHit(hitResult);
				// onHit may have discarded the shot or frozen it into its linger, so nothing below
				// may move or sweep it after that.
				if (isRemoved() || isAnnihilatorSpent()) {
					return;
				}
				// Only an entity hit can be passed through. A block hit has already been handled
				// by onHit and ends the search.
				if (!(hitResult instanceof EntityHitResult)) {
					break;
				}
			}
		} else if (isAnnihilator()) {
			return;
		}

		if (homing && level() instanceof ServerLevel world) {
			steerToward(world);
		}

		Vec3 velocity = getDeltaMovement();
		setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
		// Move first, then apply 1% drag and the gravity step for the next tick. For example, a
		// shot with vertical speed 0 and gravity 0.03 falls 0.03 per tick after one step.
		setDeltaMovement(velocity.scale(0.99D).subtract(0.0D, gravity, 0.0D));

		// Wave mode is passive: it sweeps every living thing in the front's width each tick.
		if (level() instanceof ServerLevel waveWorld && isWave()) {
			sweep(waveWorld);
		}

		if (carriesCaster && level() instanceof ServerLevel) {
			carryCaster();
		}

		if (level() instanceof ServerLevel serverLevel) {
			// The manipulation shapes its own trail from its power; the annihilator paints none.
			ManaManipulation manipulation = manipulation();
			if (manipulation != null && !isAnnihilator()) {
				manipulation.spawnTrail(serverLevel, position(), power);
			}
			// An annihilator freezes into its linger once its lifetime is spent; anything else
			// simply expires.
			if (isAnnihilator()) {
				// An annihilator reaching its lifetime becomes a lingering beam ending at its
				// current position instead of being discarded.
				if (++ticksAlive >= lifetimeTicks) {
					beginAnnihilatorLinger(position());
				}
			} else if (++ticksAlive > lifetimeTicks) {
				discard();
			}
		}
	}

	/**
	 * Freeze the lance as held visual state. From this point onward {@link #tick()}
	 * only counts down to discard; it no longer advances or sweeps any collision path.
	 */
	private void beginAnnihilatorLinger(Vec3 endpoint) {
		if (!isAnnihilator() || isAnnihilatorSpent()) {
			return;
		}
		// Without a recorded origin the beam starts at the current position and gets the minimum
		// length.
		Vec3 origin = annihilatorOrigin == null ? position() : annihilatorOrigin;
		// Keep at least 0.25 so a beam that ends where it started still has a visible length.
		float length = (float) Math.max(0.25D, origin.distanceTo(endpoint));
		// Snap the entity back to the origin; from here on the beam is drawn from this point along
		// the facing, using the stored length.
		setPos(origin.x, origin.y, origin.z);
		entityData.set(ANNIHILATOR_BEAM_LENGTH, length);
		// Record the tick the fade starts from so annihilatorBeamAlpha can compute elapsed time on
		// either side.
		entityData.set(ANNIHILATOR_LINGER_START, tickCount);
		entityData.set(ANNIHILATOR_SPENT, true);
		annihilatorLingerTicks = 0;
	}

	/** Gently re-aim the momentum toward the nearest living entity in magnetic range. */
	private void steerToward(ServerLevel world) {
		Entity target = world.getNearestEntity(LivingEntity.class,
				TargetingConditions.forNonCombat().range(HOMING_RANGE).ignoreLineOfSight(),
				null, getX(), getY(), getZ(), getBoundingBox().inflate(HOMING_RANGE));
		// Only the single nearest candidate is considered. If that is the owner or one of the
		// owner's summons, the shot does not steer at all this tick.
		if (target == null || target == getOwner() || !target.isAlive() || Summons.isSummonOf(target, ownerUuidOrNull())) {
			return;
		}
		Vec3 desired = target.getBoundingBox().getCenter().subtract(position()).normalize();
		Vec3 velocity = getDeltaMovement();
		double speed = velocity.length();
		// Blend 78% of the current heading with 22% toward the target, renormalise, and restore
		// the old speed, so homing bends the path without speeding the shot up or slowing it down.
		setDeltaMovement(velocity.normalize().scale(1.0D - HOMING_TURN).add(desired.scale(HOMING_TURN)).normalize().scale(speed));
	}

	@Nullable
	private UUID ownerUuidOrNull() {
		Entity owner = getOwner();
		return owner == null ? null : owner.getUUID();
	}

	/** A wave has no particular victim - the sweep decides their fates, not the endpoint. */
	@Override
	protected boolean canHitEntity(Entity entity) {
		// A wave never takes an entity hit, so the collision loop in tick only ever stops it at
		// blocks. Already-struck entities are skipped so a piercing shot does not hit the same
		// body twice.
		return !isWave() && super.canHitEntity(entity) && !entity.isSpectator() && entity != getOwner() && !struck.contains(entity.getUUID());
	}

	/** Where the lodged head sits in a mob's body - the UUID-derived offset is stable so it does not orbit the target. */
	private Vec3 embedOffsetFor(Entity host) {
		// Three bytes of the UUID give a fixed offset per shot. X and Z each fall within ±0.5 of
		// 55% of the host's width, and Y falls between 35% and 70% of its height.
		long seed = getUUID().getLeastSignificantBits();
		double spread = host.getBbWidth() * 0.55D;
		return new Vec3(((seed & 0xFF) / 255.0D - 0.5D) * spread,
				host.getBbHeight() * (0.35D + ((seed >> 8) & 0xFF) / 255.0D * 0.35D),
				(((seed >> 16) & 0xFF) / 255.0D - 0.5D) * spread);
	}

	/** Ride along with the host and pulse on it until the embed runs out. */
	private void tickEmbedded() {
		Entity host = embeddedHost();
		if (host == null || !host.isAlive()) {
			// Host vanished (death, unload): the consequence has nowhere left to land. Despawn.
			if (level() instanceof ServerLevel) {
				discard();
			}
			return;
		}
		Vec3 offset = embedOffsetFor(host);
		setDeltaMovement(Vec3.ZERO);
		setPos(host.getX() + offset.x, host.getY() + offset.y, host.getZ() + offset.z);
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		// Count down before pulsing. For example, 40 embed ticks with a pulse every 10 pulse at
		// 30, 20 and 10 remaining, then discard at 0.
		if (--embedRemaining <= 0) {
			discard();
			return;
		}
		if (embedRemaining % embedPulseTicks == 0) {
			pulseEmbedded(serverLevel, host);
		}
	}

	/**
	 * The chain's bounce: from {@code first}, leap to the nearest untouched living entity within
	 * {@link #chainRange}, up to {@link #chainJumps} times, each hop drawing an arc and handing the
	 * manipulation a weaker charge.
	 */
	private void chainFrom(ServerLevel world, SpellContext context, ManaManipulation manipulation,
			Entity first, Player caster) {
		// Start from a copy of struck so entities already pierced are not chained to, and the
		// shot's own memory is left untouched.
		Set<UUID> visited = new HashSet<>(struck);
		visited.add(first.getUUID());
		Entity current = first;
		double share = 1.0D;
		for (int hop = 0; hop < chainJumps; hop++) {
			Entity next = nearestUnvisited(world, caster, current, visited);
			if (next == null) {
				return;
			}
			ManaArcs.draw(world, midpoint(current), midpoint(next), 2);
			// Falloff compounds per hop. The first bounce deals 0.75 of power, the second 0.5625,
			// the third about 0.42.
			share *= CHAIN_FALLOFF;
			manipulation.affectEntity(context, next, power * share, 1.0);
			visited.add(next.getUUID());
			current = next;
		}
	}

	/** The nearest living, unvisited entity within {@link #chainRange} of {@code from}. */
	@Nullable
	private Entity nearestUnvisited(ServerLevel world, Player caster, Entity from, Set<UUID> visited) {
		AABB box = from.getBoundingBox().inflate(chainRange);
		Entity best = null;
		double bestDistance = Double.MAX_VALUE;
		// Passing the caster excludes them from the candidates.
		for (Entity candidate : world.getEntities(caster, box, e -> e instanceof LivingEntity && e.isAlive()
				&& !e.isSpectator() && !visited.contains(e.getUUID()))) {
			double distance = candidate.distanceToSqr(from);
			// The box search is a cube, so this distance check trims it to a sphere of chainRange.
			if (distance < bestDistance && distance <= chainRange * chainRange) {
				bestDistance = distance;
				best = candidate;
			}
		}
		return best;
	}

	private static Vec3 midpoint(Entity entity) {
		return entity.position().add(0.0D, entity.getBbHeight() * 0.55D, 0.0D);
	}

	/**
	 * Drag the owner along with the charge at most of its speed, cancelling fall distance.
	 * A stalled charge lets go; spectators are left alone.
	 */
	private void carryCaster() {
		if (!(getOwner() instanceof ServerPlayer caster) || !caster.isAlive() || caster.isSpectator()) {
			return;
		}
		Vec3 heading = getDeltaMovement();
		// A charge with near-zero velocity has no heading to drag along, and leaves the caster's
		// motion alone.
		if (heading.lengthSqr() < 1.0e-6D) {
			return;
		}
		caster.setDeltaMovement(heading.scale(CARRY_SPEED_SHARE));
		// Flag the velocity change so it is sent to the player's client; a player's own motion is
		// otherwise client-driven.
		caster.hurtMarked = true;
		// Cancel fall damage built up while being carried.
		caster.fallDistance = 0.0F;
	}

	/**
	 * The wave's march: anything the front reaches is met by the manipulation once and pushed
	 * along the travel direction, while the front wets the ground on a throttle.
	 */
	private void sweep(ServerLevel world) {
		var manipulation = manipulation();
		var context = contextAt(world, position(), null);
		if (manipulation == null || context == null) {
			return;
		}
		// Half the width on each side of the centre. For example, width 6 spans 3 blocks each way.
		double half = waveWidth() * 0.5;
		// Two blocks tall, centred on the wave.
		AABB front = new AABB(getX() - half, getY() - 1.0D, getZ() - half, getX() + half, getY() + 1.0D, getZ() + half);
		for (Entity caught : world.getEntities(getOwner(), front, e -> e instanceof LivingEntity && e.isAlive()
				&& !e.isSpectator() && !swept.contains(e.getUUID()))) {
			// Mark the entity before applying the effect, so an entity still inside the front on
			// later ticks is affected only once.
			swept.add(caught.getUUID());
			manipulation.affectEntity(context, caught, power, 1.0F);
			// Launched down the wave's travel direction.
			Vec3 push = getDeltaMovement().normalize().scale(WAVE_CARRY);
			caught.push(push.x, WAVE_LIFT, push.z);
			caught.hurtMarked = true;
		}
		// Ground patches are laid only every third tick, each as wide as half the front.
		if (++sinceTrail >= WAVE_TRAIL_INTERVAL) {
			sinceTrail = 0;
			GroundEffectSpawner.ground(world, position(), half, MoManaConfig.get().groundEffects.groundDurationTicks, GroundEffectType.WET);
		}
	}

	/** One pulse on the host while embedded - in the manipulation's own words. */
	private void pulseEmbedded(ServerLevel world, Entity host) {
		var manipulation = manipulation();
		var context = contextAt(world, position(), host);
		if (manipulation == null || context == null) {
			discard();
			return;
		}
		manipulation.affectEntity(context, host, power * EMBED_PULSE_SHARE, 1.0F);
		manipulation.spawnTrail(world, position().add(0.0D, host.getBbHeight() * 0.5D, 0.0D), power);
	}

	/** The spell context for an effect landing at {@code at}; {@code null} when rune, form or caster no longer resolve. */
	@Nullable
	private SpellContext contextAt(ServerLevel world, Vec3 at, @Nullable Entity target) {
		RuneDefinition rune = rune();
		ManaManipulation manipulation = rune == null ? null : rune.manipulation();
		SpellForm form = SpellFormRegistry.get(formId);
		if (rune == null || manipulation == null || form == null || !(getOwner() instanceof ServerPlayer caster)) {
			return null;
		}
		// The direction falls back to straight down when the shot is not moving, because a zero
		// vector cannot be normalised.
		return new SpellContext(world, caster, new SpellComposition(rune, form, committedMana, tier()),
				at, getDeltaMovement().lengthSqr() < 1.0E-6 ? new Vec3(0, -1, 0) : getDeltaMovement().normalize(),
				at, target, 0.0, 0.0,
				SpellMagnitude.fromDamage(power, manipulation, tier()), world.getGameTime());
	}

	/** Land the manipulation at the impact point with focused and splash-scaled effects. */
	@Override
	protected void onHit(HitResult hitResult) {
		// The client runs only the base hit handling; every effect below is resolved on the
		// server.
		if (!(level() instanceof ServerLevel serverLevel)) {
			super.onHit(hitResult);
			return;
		}
		super.onHit(hitResult);

		RuneDefinition rune = rune();
		var manipulation = rune == null ? null : rune.manipulation();
		SpellForm spellForm = SpellFormRegistry.get(formId);
		// If the rune, form or owner no longer resolves, the shot is removed without any effect.
		if (rune == null || manipulation == null || spellForm == null || !(getOwner() instanceof ServerPlayer caster)) {
			discard();
			return;
		}
		Vec3 hitPoint = hitResult.getLocation();
		Entity directTarget = hitResult instanceof EntityHitResult entityHit ? entityHit.getEntity() : null;
		SpellContext context = contextAt(serverLevel, hitPoint, directTarget);
		if (context == null) {
			discard();
			return;
		}

		if (directTarget != null) {
			manipulation.affectEntity(context, directTarget, power, 1.0F);
		}
		// Splash the surrounding entities, scaled by distance from the impact.
		for (Entity nearby : SpellEffects.entitiesAround(serverLevel, caster, hitPoint, impactRadius)) {
			// The direct target already took full power above, so it is not splashed a second
			// time.
			if (nearby == directTarget) {
				continue;
			}
			manipulation.affectEntity(context, nearby, power, SpellEffects.falloff(hitPoint, nearby, impactRadius));
		}
		manipulation.affectProjectileImpact(context, this, hitPoint, impactRadius, power);
		// The area's particles are the manipulation's own words; the impact sound plays at the hit point.
		manipulation.spawnImpact(context, hitPoint, impactRadius, power);
		SpellSounds.impact(serverLevel, hitPoint, manipulation, tier());

		// Explosive forms may reshape terrain, but only when the operator explicitly enables it.
		if (explosionPower > 0.0F) {
			// Blocks break only when the config flag is on; otherwise the explosion only damages.
			serverLevel.explode(caster, hitPoint.x, hitPoint.y, hitPoint.z, explosionPower,
					MoManaConfig.get().scaling.spellExplosionsBreakBlocks
							? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
		}
		// Bounce onward from the struck entity.
		if (chainJumps > 0 && directTarget != null) {
			chainFrom(serverLevel, context, manipulation, directTarget, caster);
		}
		// Impale: the shaft lodges HERE and the spell continues inside the wound, pulsing on the
		// entity rather than despawning in the air. Only at something alive.
		if (directTarget != null && embedTicks > 0 && directTarget.isAlive()) {
			embedRemaining = embedTicks;
			// Store the flight heading before zeroing velocity, so the lodged shaft keeps its
			// orientation.
			setFacing(getDeltaMovement());
			setDeltaMovement(Vec3.ZERO);
			// A non-zero entity id is what marks the shot as embedded from the next tick on.
			entityData.set(EMBEDDED_TARGET, directTarget.getId());
			return;
		}
		// A piercing shot carries on through the line rather than expiring at the first body: it
		// strikes the thing it just hit no further (struck is its memory) and flies on, up to its
		// pierce budget. A plain shot (pierce 0) never reaches this - it discards.
		if (directTarget != null && pierceRemaining > 0) {
			struck.add(directTarget.getUUID());
			pierceRemaining--;
			return;
		}
		// Reached on a block hit, or on an entity hit once the pierce budget is used up.
		if (isAnnihilator()) {
			beginAnnihilatorLinger(hitPoint);
		} else {
			discard();
		}
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag nbt) {
		super.addAdditionalSaveData(nbt);
		nbt.putString("Rune", runeId.toString());
		nbt.putString("Form", formId.toString());
		nbt.putDouble("CommittedMana", committedMana);
		nbt.putInt("Tier", tier.ordinal());
		nbt.putBoolean("CarriesCaster", carriesCaster);
		nbt.putFloat("WaveWidth", waveWidth());
		nbt.putInt("ChainJumps", chainJumps);
		nbt.putDouble("ChainRange", chainRange);
		nbt.putInt("EmbedTicks", embedTicks);
		nbt.putInt("EmbedPulse", embedPulseTicks);
		nbt.putInt("EmbedRemaining", embedRemaining);
		nbt.putDouble("Power", power);
		nbt.putDouble("ImpactRadius", impactRadius);
		nbt.putDouble("Gravity", gravity);
		nbt.putInt("Lifetime", lifetimeTicks);
		nbt.putInt("TicksAlive", ticksAlive);
		nbt.putInt("Pierce", pierceRemaining);
		nbt.putBoolean("Homing", homing);
		nbt.putFloat("ExplosionPower", explosionPower);
		nbt.putBoolean("Annihilator", isAnnihilator());
		nbt.putBoolean("AnnihilatorSpent", isAnnihilatorSpent());
		nbt.putFloat("AnnihilatorBeamLength", annihilatorBeamLength());
		nbt.putInt("AnnihilatorLingerStart", entityData.get(ANNIHILATOR_LINGER_START));
		nbt.putInt("AnnihilatorLingerTicks", annihilatorLingerTicks);
		Vec3 annihilatorDirection = annihilatorDirection();
		nbt.putDouble("AnnihilatorDirectionX", annihilatorDirection.x);
		nbt.putDouble("AnnihilatorDirectionY", annihilatorDirection.y);
		nbt.putDouble("AnnihilatorDirectionZ", annihilatorDirection.z);
		if (annihilatorOrigin != null) {
			nbt.putDouble("AnnihilatorOriginX", annihilatorOrigin.x);
			nbt.putDouble("AnnihilatorOriginY", annihilatorOrigin.y);
			nbt.putDouble("AnnihilatorOriginZ", annihilatorOrigin.z);
		}
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag nbt) {
		super.readAdditionalSaveData(nbt);
		ResourceLocation rune = ResourceLocation.tryParse(nbt.getString("Rune"));
		if (rune != null) {
			RuneDefinition migrated = RuneDefinitions.migrateLegacy(rune);
			if (migrated != null) {
				runeId = migrated.id();
			}
		}
		ResourceLocation form = ResourceLocation.tryParse(nbt.getString("Form"));
		if (form != null) {
			formId = form;
		}
		committedMana = nbt.getDouble("CommittedMana");
		ManipulationTier[] tiers = ManipulationTier.values();
		tier = tiers[Math.max(0, Math.min(tiers.length - 1, nbt.getInt("Tier")))];
		carriesCaster = nbt.getBoolean("CarriesCaster");
		// The wave width lives only in entity data, so it is restored straight into it.
		entityData.set(WAVE_WIDTH, nbt.getFloat("WaveWidth"));
		chainJumps = nbt.getInt("ChainJumps");
		// Saves without this key get the same 6-block default as the field.
		chainRange = nbt.contains("ChainRange") ? nbt.getDouble("ChainRange") : 6.0D;
		embedTicks = nbt.getInt("EmbedTicks");
		// Keep the interval at least 1, because tickEmbedded takes the remaining ticks modulo it.
		embedPulseTicks = Math.max(1, nbt.getInt("EmbedPulse"));
		embedRemaining = nbt.getInt("EmbedRemaining");
		power = nbt.getDouble("Power");
		impactRadius = nbt.getDouble("ImpactRadius");
		gravity = nbt.getDouble("Gravity");
		lifetimeTicks = nbt.getInt("Lifetime");
		ticksAlive = nbt.getInt("TicksAlive");
		pierceRemaining = nbt.getInt("Pierce");
		homing = nbt.getBoolean("Homing");
		explosionPower = nbt.getFloat("ExplosionPower");
		entityData.set(ANNIHILATOR, nbt.getBoolean("Annihilator"));
		entityData.set(ANNIHILATOR_SPENT, nbt.getBoolean("AnnihilatorSpent"));
		entityData.set(ANNIHILATOR_BEAM_LENGTH, nbt.getFloat("AnnihilatorBeamLength"));
		annihilatorLingerTicks = nbt.getInt("AnnihilatorLingerTicks");
		// The tick counter restarts on load, so the start is set back by the ticks already lingered.
		entityData.set(ANNIHILATOR_LINGER_START, tickCount - annihilatorLingerTicks);
		if (nbt.contains("AnnihilatorDirectionX")) {
			setAnnihilatorDirection(new Vec3(nbt.getDouble("AnnihilatorDirectionX"),
					nbt.getDouble("AnnihilatorDirectionY"), nbt.getDouble("AnnihilatorDirectionZ")));
		}
		if (nbt.contains("AnnihilatorOriginX")) {
			annihilatorOrigin = new Vec3(nbt.getDouble("AnnihilatorOriginX"),
					nbt.getDouble("AnnihilatorOriginY"), nbt.getDouble("AnnihilatorOriginZ"));
		}
		// A zero lifetime would expire the shot on its next tick. Lifetime is reset to the
		// 120-tick default instead.
		if (lifetimeTicks <= 0) {
			lifetimeTicks = 120;
			MoMana.LOGGER.debug("Loaded spell projectile with no lifetime; defaulting.");
		}
		// Restore the rune, form, mana, tier and power mirrors after loading so clients see the
		// loaded values.
		syncTrackedIdentity();
	}
}
