package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Liquefy</b> puts out fire, wets the ground and lifts what a blast catches. Tier III adds a
 * downpour cloud over the impact.
 */
public class LiquefyManipulation extends ManaManipulation {
	/**
	 * Caps the half-width of the cube that douse scans. A radius above 8 only searches blocks
	 * within 8 of the centre on each axis, while the sphere test still compares against the full
	 * radius.
	 */
	private static final double MAX_WATER_RADIUS = 8.0;

	public LiquefyManipulation() {
		super("liquefy", 0x3FA9F5);
	}

	@Override
	public ParticleOptions trailParticle() {
		return ParticleTypes.SPLASH;
	}

	@Override
	public ParticleOptions impactParticle() {
		return ParticleTypes.BUBBLE_POP;
	}

	@Override
	public SoundEvent castSound() {
		return ModSounds.LIQUEFY_CAST;
	}

	@Override
	public SoundEvent impactSound() {
		return ModSounds.LIQUEFY_IMPACT;
	}

	@Override
	public double damageMultiplier() {
		// Scales the shared damage curve in affectEntity, so a liquefy hit deals 55% of the base
		// spell damage before intensity is applied.
		return 0.55;
	}

	@Override
	public DamageSource damageSource(SpellContext context) {
		return ModDamageTypes.source(context.world(), ModDamageTypes.LIQUEFY, context.caster());
	}

	/** Extinguishes the target, pushes it away from the source and applies the liquefy affliction. */
	@Override
	public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude, double intensity) {
		target.clearFire();
		// With no source entity, the push origin is one block below the target, so the push points
		// upward from there.
		Vec3 from = source == null ? target.position().subtract(0, 1, 0) : source.position();
		// Both push values are multiplied by intensity, so a target caught at half intensity gets
		// half the knockback and half the 0.35 vertical term.
		SpellEffects.push(target, from,
				SpellScaling.knockback(magnitude.force(), 1.9) * intensity, 0.35 * intensity);
		// The duration is scaled by intensity and then truncated to whole ticks.
		ManaAfflictions.apply(target, id(), (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.6) * intensity),
				SpellScaling.afflictionAmplifier(magnitude, intensity));
	}

	/** Tier II/III douse fire and lay down wet ground; tier III adds a downpour cloud. */
	@Override
	public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
		ServerLevel world = context.world();
		ManipulationTier tier = context.composition().tier();

		// Count is 20 particles per block of radius, capped at 120; for example, radius 4 gives 80
		// and radius 6 or more gives 120. Horizontal spread is half the radius.
		world.sendParticles(ParticleTypes.FALLING_WATER, center.x, center.y + 1, center.z,
				(int) Math.min(120, radius * 20), radius / 2, 0.5, radius / 2, 0);

		if (tier == ManipulationTier.I) {
			// Tier I only lifts what a Blast catches.
			if (context.composition().form().id().getPath().equals("blast")) {
				// Lift grows by 0.08 per power; for example, power 2 gives 0.45 + 0.16 = 0.61.
				liftCaughtEntities(context, center, radius, 0.45 + power * 0.08);
			}
			return;
		}

		// Fire blocks are removed only from tier II up.
		douse(world, center, radius);

		MoManaConfig.GroundEffects ground = MoManaConfig.get().groundEffects;
		GroundEffectSpawner.ground(world, center, radius, ground.groundDurationTicks, GroundEffectType.WET);

		// Only the Blast form lifts; the lift grows with tier and power.
		if (context.composition().form().id().getPath().equals("blast")) {
			// For example, at power 3 tier II lifts 0.75 + 0.3 = 1.05 and tier III lifts 1.05 +
			// 0.3 = 1.35.
			liftCaughtEntities(context, center, radius, (tier == ManipulationTier.II ? 0.75 : 1.05) + power * 0.1);
		}

		if (tier == ManipulationTier.III) {
			// The cloud receives both the configured cloud duration and the ground duration.
			GroundEffectSpawner.cloud(world, center, radius,
					ground.cloudDurationTicks, ground.groundDurationTicks, CloudType.DOWNPOUR);
		}
	}

	/** Raises entities caught in the blast, scaled by distance falloff. */
	private static void liftCaughtEntities(SpellContext context, Vec3 center, double radius, double lift) {
		for (Entity entity : SpellEffects.entitiesAround(context.world(), context.caster(), center, radius)) {
			// Each entity's lift is multiplied by its falloff, so entities farther from the centre
			// rise less.
			double falloff = SpellEffects.falloff(center, entity, radius);
			Vec3 velocity = entity.getDeltaMovement();
			// Damp horizontal motion; keep upward motion if it is already stronger than the lift.
			entity.setDeltaMovement(velocity.x * 0.7,
					Math.max(velocity.y, lift * falloff),
					velocity.z * 0.7);
			// Setting hurtMarked makes the server send the changed velocity to clients.
			entity.hurtMarked = true;
		}
	}

	/** Snuffs fire blocks in range. */
	private static void douse(ServerLevel world, Vec3 center, double radius) {
		// Rounds the capped radius up to whole blocks; for example, radius 3.2 gives r = 4, a
		// 9×9×9 scan.
		int r = (int) Math.ceil(Math.min(radius, MAX_WATER_RADIUS));
		BlockPos origin = BlockPos.containing(center);
		for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
			// Measures to each block's centre and compares squared distances, so the cube's
			// corners outside the sphere are skipped.
			if (pos.distToCenterSqr(center) > radius * radius) continue;
			if (world.getBlockState(pos).is(Blocks.FIRE)) {
				// Only plain fire blocks are replaced with air, and neighbouring blocks are
				// updated.
				world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
			}
		}
	}

	/**
	 * 0.055 per tick is nearly double the base default of 0.03, so liquefy shots drop sooner.
	 */
	@Override
	public double projectileGravity() {
		// A lazy arc.
		return 0.055;
	}

	@Override
	public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
		switch (context.composition().tier()) {
			case II -> projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.8));
			case III -> {
				projectile.setImpactRadius(SpellScaling.radius(context.area(), 1.1));
				projectile.setPierce(2);
			}
			default -> { }
		}
	}

	@Override
	public CatastropheTable catastropheTable() {
		// A new table is built on every call.
		return new CatastropheTable()
				.add(new Seepage(), 3)
				.add(new LossOfCohesion(), 2, 0.35)
				.add(new TotalDissolution(), 1.5, 0.9);
	}

	// --- Catastrophes -------------------------------------------------------

	/** Minor: some mana loss and a light liquefy affliction. */
	private static final class Seepage implements CatastropheEffect {
		@Override
		public void apply(CatastropheContext ctx) {
			ServerLevel world = ctx.world();
			Vec3 at = ctx.origin();
			double strength = ctx.strength();

			// Leak is 5% of max mana times (0.5 + strength); for example, max 100 at strength 0.5
			// drains 5. Subtracting it is done by adding the negative amount.
			double leak = ManaManager.of(ctx.caster()).getMaxMana() * 0.05 * (0.5 + strength);
			ManaManager.of(ctx.caster()).addMana(-leak);
			// The affliction lasts 60 + 100 × strength ticks at amplifier 1; for example, strength
			// 1 gives 160 ticks.
			ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(), (int) (60 + 100 * strength), 1);

			world.sendParticles(ParticleTypes.FALLING_WATER, at.x, at.y + 1, at.z,
					50, 0.8, 0.6, 0.8, 0.0);
		}

		@Override
		public Component description() {
			return Component.translatable("catastrophe.mo_mana.liquefy.minor");
		}
	}

	/** Severe: heavy mana loss, affliction, mining fatigue, slowness, damage, and nearby fire doused. */
	private static final class TotalDissolution implements CatastropheEffect {
		@Override
		public void apply(CatastropheContext ctx) {
			ServerLevel world = ctx.world();
			Vec3 at = ctx.origin();
			double strength = ctx.strength();

			// At strength 1 this drains 0.33 × 1.5 = 49.5% of max mana.
			double leak = ManaManager.of(ctx.caster()).getMaxMana() * 0.33 * (0.5 + strength);
			ManaManager.of(ctx.caster()).addMana(-leak);
			ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(), (int) (260 + 340 * strength), 3);
			SpellEffects.applyStatus(ctx.caster(), MobEffects.DIG_SLOWDOWN, (int) (200 + 260 * strength), 2);
			SpellEffects.applyStatus(ctx.caster(), MobEffects.MOVEMENT_SLOWDOWN, (int) (160 + 200 * strength), 2);
			// The damage source carries no attacker entity. Damage is 4 + 6 × strength, so
			// strength 1 deals 10.
			SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.LIQUEFY, null), 4 + 6 * strength);
			// Radius 4 + 4 × strength reaches 8 at strength 1, which is exactly MAX_WATER_RADIUS;
			// higher strengths widen only the sphere test, not the scanned cube.
			douse(world, at, 4 + 4 * strength);

			world.sendParticles(ParticleTypes.FALLING_WATER, at.x, at.y + 1.5, at.z,
					300, 3.0, 1.5, 3.0, 0.0);
			world.sendParticles(ParticleTypes.SPLASH, at.x, at.y, at.z,
					160, 2.5, 0.5, 2.5, 0.3);
		}

		@Override
		public Component description() {
			return Component.translatable("catastrophe.mo_mana.liquefy.severe");
		}
	}

	/** Mana loss, affliction and damage on the caster, who is pushed down and away from above. */
	private static final class LossOfCohesion implements CatastropheEffect {
		@Override
		public void apply(CatastropheContext ctx) {
			ServerLevel world = ctx.world();
			Vec3 at = ctx.origin();
			double strength = ctx.strength();

			// Leak is 15% of max mana times (0.5 + strength), between Seepage's 5% and
			// TotalDissolution's 33%.
			double leak = ManaManager.of(ctx.caster()).getMaxMana() * 0.15 * (0.5 + strength);
			ManaManager.of(ctx.caster()).addMana(-leak);

			ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(), (int) (140 + 220 * strength), 2);
			SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.LIQUEFY, null), 1 + 3 * strength);
			// Pushes the caster from a point two blocks above the origin. The first strength grows
			// as 0.4 × strength, while the -0.2 term is fixed.
			SpellEffects.push(ctx.caster(), at.add(0, 2, 0), 0.4 * strength, -0.2);

			world.sendParticles(ParticleTypes.FALLING_WATER, at.x, at.y + 1, at.z,
					150, 2.0, 1.0, 2.0, 0.0);
			world.sendParticles(ParticleTypes.SPLASH, at.x, at.y, at.z,
					80, 1.5, 0.5, 1.5, 0.2);
		}

		@Override
		public Component description() {
			return Component.translatable("catastrophe.mo_mana.liquefy");
		}
	}
}
