package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellParticleEffects;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for a kind of mana manipulation: how a spell of this kind looks, sounds, and acts on
 * entities and the world. Add a manipulation by subclassing this and calling
 * {@link ManaManipulationRegistry#register}.
 */
public abstract class ManaManipulation {
	/**
	 * Set once from the path; the registry keys on it, so two kinds must never share a path.
	 */
	private final ResourceLocation id;
	private final int color;

	protected ManaManipulation(String path, int color) {
		this.id = MoMana.id(path);
		this.color = color;
	}

	public final ResourceLocation id() {
		return id;
	}

	/**
	 * The axis this kind emphasises as its tier grows, as set in the config.
	 *
	 * @return the emphasised axis, or {@code null} when the config names none or names an unknown one
	 */
	@Nullable
	public SpellMagnitude.Axis tierEmphasis() {
		// The config map is keyed by the bare path, without namespace.
		String configured = MoManaConfig.get().magnitude.tierEmphasis.get(id.getPath());
		if (configured == null) return null;
		try {
			// Upper-cased with the root locale so the match does not depend on the system
			// language.
			return SpellMagnitude.Axis.valueOf(configured.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			// A bad config value is logged and treated as no emphasis instead of failing the cast.
			MoMana.LOGGER.warn("Unknown tier emphasis '{}' for {}; growing every axis evenly.", configured, id);
			return null;
		}
	}

	/** The signature colour of this kind. */
	public final int color() {
		return color;
	}

	public Component displayName() {
		return Component.translatable("manipulation.mo_mana." + id.getPath());
	}

	/** The bare infinitive of what this kind does — "ignite", "project". */
	public Component verb() {
		return Component.translatable("manipulation.mo_mana." + id.getPath() + ".verb");
	}

	/** The rune id for this kind: {@code mo_mana:manipulation/<id>}. */
	public final ResourceLocation runeId() {
		return MoMana.id("manipulation/" + id.getPath());
	}

	// --- Presentation -------------------------------------------------------

	/** Particle streamed along the projectile's path. */
	public abstract ParticleOptions trailParticle();

	/** Particle burst at the point of detonation. Defaults to {@link #trailParticle()}. */
	public ParticleOptions impactParticle() {
		return trailParticle();
	}

	/** Sound played when the spell is cast. Shared placeholder by default; override to differentiate. */
	public SoundEvent castSound() {
		return ModSounds.PROJECT_CAST;
	}

	/** Sound played at impact. Shared placeholder by default; override to differentiate. */
	public SoundEvent impactSound() {
		return ModSounds.PROJECT_IMPACT;
	}

	/** Puffs a few trail particles whose count scales with {@code power}. */
	public void spawnTrail(ServerLevel world, Vec3 pos, double power) {
		world.sendParticles(trailParticle(), pos.x, pos.y, pos.z,
				2 + (int) Math.min(8, power * 2.0), 0.08, 0.08, 0.08, 0.01);
	}

	/**
	 * Draws the moment of arrival; the particle count and spread grow with {@code radius}. The
	 * world-effect half is {@link #affectWorld}.
	 */
	public void spawnImpact(ServerLevel world, Vec3 pos, double radius, double power) {
		// Radius 3 gives 54 particles; the count stops rising at 200 from about radius 13.6.
		int count = (int) Math.min(200, 12 + radius * 14);
		world.sendParticles(impactParticle(), pos.x, pos.y, pos.z,
				count, radius * 0.4, radius * 0.3, radius * 0.4, 0.08);
	}

	// --- Entity effects -----------------------------------------------------

	/** Scales the shared spell damage curve. */
	public double damageMultiplier() {
		return 1.0;
	}

	/** The damage source dealt on hit. */
	public abstract DamageSource damageSource(SpellContext context);

	/** Damages a caught entity and then applies the signature effect. */
	public void affectEntity(SpellContext context, Entity target, double power, double intensity) {
		// Damage comes first; the signature effect runs even when the damage is zero.
		double damage = SpellScaling.damage(power, damageMultiplier()) * intensity;
		SpellEffects.damage(target, damageSource(context), damage);
		applySignatureEffect(context, target, power, intensity);
	}

	/**
	 * The kind's signature affliction, driven by the spell's magnitude. The {@code source} may be
	 * {@code null} when there is no caster in the world.
	 */
	public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude, double intensity) {
	}

	/** Forwards to {@link #afflict} with the context's world, caster and magnitude. */
	protected void applySignatureEffect(SpellContext context, Entity target, double power, double intensity) {
		// The power argument is dropped here; afflict works from the context's magnitude instead.
		afflict(context.world(), context.caster(), target, context.magnitude(), intensity);
	}

	// --- World effects ------------------------------------------------------

	/** The kind's effect on the world at the epicentre. Empty by default. */
	public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
	}

	/** Like {@link #affectWorld}, but told which projectile hit. Defaults to {@link #affectWorld}. */
	public void affectProjectileImpact(SpellContext context, SpellProjectileEntity projectile, Vec3 center, double radius, double power) {
		// Subclasses that need the projectile override this; others see only the world effect.
		affectWorld(context, center, radius, power);
	}

	/** Hands a newly-summoned creature to the kind. Does nothing by default. */
	public void decorateSummon(SpellContext context, Mob summon) {
	}

	// --- Projectile behaviour -----------------------------------------------

	/** Gravity applied to the projectile each tick. */
	public double projectileGravity() {
		return 0.03;
	}

	/** Tunes the spawned projectile. Defaults leave it as built. */
	public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
	}

	/** The block this kind forms at the given tier. */
	public BlockState structureBlock(ManipulationTier tier, double power) {
		// The block is chosen by id and tier alone; power does not affect it by default.
		return ModBlocks.state(id, tier);
	}

	/** Impact particles drawn from the whole spell context. */
	public void spawnImpact(SpellContext context, Vec3 pos, double radius, double power) {
		SpellParticleEffects.impact(context, pos, radius, power);
	}

	// --- Catastrophes -------------------------------------------------------

	/** The catastrophes this kind can inflict on its caster. */
	public abstract CatastropheTable catastropheTable();

	@Override
	public String toString() {
		return "ManaManipulation[" + id + "]";
	}
}
