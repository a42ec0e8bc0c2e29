/*
 * Implements a wind manipulation that shoves entities, marks them for momentum slams through
 * MomentumSlams, and spreads burning ground when it lands on ground that pairs with it as
 * GroundSynergy.FANNED. Direct hits go through afflict or applySignatureEffect, and both end in
 * markAirborne. Area impacts go through affectWorld. Projectile impacts go through
 * affectProjectileImpact, which fires a knockback-only explosion before calling fan.
 * configureProjectile sets the impact radius and pierce per tier, and three nested catastrophe
 * effects cover miscasts. All slam marks pass through the shared static slam helper, which reads
 * its window from the config.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.effect.MomentumSlams;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SimpleExplosionDamageCalculator;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Mobilize</b> is wind manipulation: it pushes and launches targets, marks them for momentum
 * slams, and fans burning ground it lands on.
 */
public class MobilizeManipulation extends ManaManipulation {

    /**
     * Depths below the impact point that burningUnder checks, in this order: the point itself,
     * then one block down, then two blocks down. The first depth that matches wins, so burning
     * ground at the surface takes priority.
     */
    private static final double[] COLUMN_SAMPLES = {0.0, 1.0, 2.0};

    public MobilizeManipulation() {
        super("mobilize", 0xD8F5E3);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.CLOUD;
    }

    @Override
    public ParticleOptions impactParticle() {
        return ParticleTypes.GUST;
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.MOBILIZE_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.MOBILIZE_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 0.35;
    }

    @Override
    public double projectileGravity() {
        return 0.005;
    }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.MOBILIZE, context.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target,
                        SpellMagnitude magnitude, double intensity) {
        // With no source entity, the push origin is a point one block straight below the target,
        // so the push is measured from beneath it rather than from a caster.
        Vec3 sourcePos = source == null ? target.position().subtract(0, 1, 0) : source.position();
        // The knockback strength comes from the magnitude's force through SpellScaling with base
        // 3.6, and both it and the 0.4 lift scale linearly with intensity. At intensity 0.5 the
        // lift is 0.2.
        SpellEffects.push(target, sourcePos,
                SpellScaling.knockback(magnitude.force(), 3.6) * intensity, 0.4 * intensity);
        // Marking happens after the push, so the slam mark applies to the target as it moves.
        markAirborne(target, source, magnitude, intensity);
    }

    @Override
    protected void applySignatureEffect(SpellContext context, Entity target, double power, double intensity) {
        // For the projectile form, the hit only marks and afflicts the target, and the base
        // signature effect is skipped. The projectile's knockback comes from windBurst in
        // affectProjectileImpact instead.
        if (context.composition().form().id().getPath().equals("projectile")) {
            markAirborne(target, context.caster(), context.magnitude(), intensity);
            return;
        }
        super.applySignatureEffect(context, target, power, intensity);
    }

    private void markAirborne(Entity target, @Nullable Entity source, SpellMagnitude magnitude, double intensity) {
        // Clearing fallDistance means any fall is counted from the launch, not from height the
        // target gained before.
        target.fallDistance = 0;
        slam(target, source, this);
        // Passing this as the thrower lets slam look up ground synergy for Mobilize. The duration
        // is truncated to whole ticks, so intensity 0 gives a zero-tick affliction.
        ManaAfflictions.apply(target, id(),
                (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.35) * intensity),
                SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectProjectileImpact(SpellContext context, SpellProjectileEntity projectile,
                                       Vec3 impactCenter, double radius, double power) {
        // The knockback burst runs before fan, so entities are moved before any burning ground is
        // spread.
        windBurst(context, projectile, impactCenter, radius);
        fan(context, impactCenter, radius);
    }

    @Override
    public void affectWorld(SpellContext context, Vec3 impactCenter, double radius, double power) {
        ServerLevel world = context.world();
        // The particle count grows as 4 + 2 × radius, capped at 40. Radius 5 gives 14 particles,
        // and radius 18 or more gives 40.
        world.sendParticles(ParticleTypes.GUST, impactCenter.x, impactCenter.y + 0.5, impactCenter.z,
                (int) Math.min(40, 4 + radius * 2), radius / 3, 0.3, radius / 3, 0);

        ManipulationTier tier = context.composition().tier();
        String formPath = context.composition().form().id().getPath();
        for (Entity target : SpellEffects.entitiesAround(world, context.caster(), impactCenter, radius)) {
            Vec3 away = target.position().subtract(impactCenter);
            // An entity sitting on the impact centre has no outward direction, and normalizing a
            // near-zero vector would be meaningless, so it is skipped.
            if (away.lengthSqr() < 0.0001) {
                continue;
            }
            double falloff = SpellEffects.falloff(impactCenter, target, radius);
            Vec3 outward = away.normalize();
            Vec3 impulse;
            if (formPath.equals("blast") && tier == ManipulationTier.I) {
                impulse = new Vec3(0, -0.85 * falloff, 0);
            } else if (tier == ManipulationTier.II) {
                // (-z, 0.22, x) is the outward vector turned 90 degrees about the vertical with a
                // small lift added. At power 2 the scale is 1.15 + 0.36 = 1.51 before falloff.
                impulse = new Vec3(-outward.z, 0.22, outward.x).scale((1.15 + power * 0.18) * falloff);
                // A blast at tier II also pulls inward by 0.35 × falloff, which bends the sideways
                // swirl toward the centre.
                if (formPath.equals("blast")) {
                    impulse = impulse.add(outward.scale(-0.35 * falloff));
                }
            } else if (tier == ManipulationTier.III) {
                // At power 2, tier III throws a target out by 2.3 × falloff and lifts it by 0.3 ×
                // falloff.
                impulse = outward.scale((1.7 + power * 0.3) * falloff).add(0, 0.3 * falloff, 0);
            } else {
                impulse = outward.scale(0.45 * falloff);
            }
            target.push(impulse.x, impulse.y, impulse.z);
            // Setting hurtMarked makes the server send the new velocity to clients, so the push
            // shows without delay.
            target.hurtMarked = true;
            target.fallDistance = 0;
            // Only impulses with real horizontal movement start a slam window, so pure vertical
            // pushes never mark a target.
            if (impulse.horizontalDistance() > 0.0001) {
                slam(target, context.caster(), this);
            }
        }
        // Fanning runs after every entity has been pushed, and it runs even when no entity was in
        // range.
        fan(context, impactCenter, radius);
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        switch (context.composition().tier()) {
            case I -> projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.35));
            case II -> {
                projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.65));
                projectile.setPierce(1);
            }
            case III -> {
                projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.95));
                projectile.setPierce(3);
            }
        }
    }

    @Override
    public CatastropheTable catastropheTable() {
        // The second argument is the weight. The optional third is the minimum severity that
        // gates the heavier outcomes.
        return new CatastropheTable()
                .add(new Stumble(), 3)
                .add(new ViolentRecoil(), 2, 0.35)
                .add(new Slipstream(), 1.5, 0.9);
    }

    /**
     * The caster is shoved, confused and hurt. <i>(Minor)</i>
     */
    private static final class Stumble implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 origin = ctx.origin();
            double intensity = ctx.strength();
            // The push is measured from the point one direction step beyond the origin. At
            // intensity 1 the push strength is 2.5.
            SpellEffects.push(ctx.caster(), origin.add(ctx.direction()), 1.0 + intensity * 1.5, 0.2);
            // Nausea lasts 80 + 120 × intensity ticks at amplifier 0, so intensity 0.5 gives 140
            // ticks.
            SpellEffects.applyStatus(ctx.caster(), MobEffects.CONFUSION, (int) (80 + intensity * 120), 0);
            // The damage source has no attacker, so the caster's own miscast is not credited to
            // any entity.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null),
                    1.0 + intensity * 1.5);
            world.sendParticles(ParticleTypes.GUST, origin.x, origin.y, origin.z, 10, 0.5, 0.4, 0.5, 0.05);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.mobilize.minor");
        }
    }

    /**
     * The caster is flung backward and afflicted; everything nearby is blasted away. <i>(Severe)</i>
     */
    private static final class Slipstream implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 origin = ctx.origin();
            double intensity = ctx.strength();
            // At intensity 0.5 the radius is 12 blocks.
            double radius = 8 + intensity * 8;

            // The caster is thrown opposite the cast direction. At intensity 1 that is 6.5
            // backward plus 4.0 upward.
            Vec3 launch = ctx.direction().reverse().scale(2.5 + intensity * 4)
                    .add(0, 2.0 + intensity * 2, 0);
            ctx.caster().push(launch.x, launch.y, launch.z);
            ctx.caster().hurtMarked = true;

            SpellEffects.applyStatus(ctx.caster(), MobEffects.CONFUSION, (int) (200 + intensity * 200), 1);
            // These nested classes are static, so they reach the Mobilize id through the
            // ManaManipulations registry rather than through this.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.MOBILIZE.id(),
                    (int) (140 + intensity * 220), 3);

            DamageSource miscast = ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null);
            for (Entity target : SpellEffects.entitiesAround(world, ctx.caster(), origin, radius)) {
                double falloff = SpellEffects.falloff(origin, target, radius);
                SpellEffects.push(target, origin, (4 + intensity * 5) * falloff, 1.0 * falloff);
                SpellEffects.damage(target, miscast, (2 + intensity * 4) * falloff);
                // Miscast slams carry no attacker. The registered MOBILIZE instance stands in as
                // the thrower, so ground synergy is still looked up.
                slam(target, null, ManaManipulations.MOBILIZE);
            }

            world.sendParticles(ParticleTypes.GUST, origin.x, origin.y, origin.z, 80,
                    radius / 3, 1.0, radius / 3, 0.3);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.mobilize.severe");
        }
    }

    /**
     * The caster recoils backward while nearby entities are pushed away. <i>(Major)</i>
     */
    private static final class ViolentRecoil implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 origin = ctx.origin();
            double intensity = ctx.strength();
            // At intensity 0.5 the radius is 6.5 blocks, smaller than Slipstream's 12.
            double radius = 4 + intensity * 5;

            Vec3 recoil = ctx.direction().reverse().scale(1.5 + intensity * 2.5)
                    .add(0, 1.0 + intensity, 0);
            ctx.caster().push(recoil.x, recoil.y, recoil.z);
            ctx.caster().hurtMarked = true;
            // Clearing fallDistance here means the recoil itself starts with no banked fall
            // height.
            ctx.caster().fallDistance = 0;

            DamageSource miscast = ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null);
            for (Entity target : SpellEffects.entitiesAround(world, ctx.caster(), origin, radius)) {
                double falloff = SpellEffects.falloff(origin, target, radius);
                SpellEffects.push(target, origin, (2 + intensity * 3) * falloff, 0.6 * falloff);
                SpellEffects.damage(target, miscast, (1 + intensity * 2) * falloff);
                slam(target, null, ManaManipulations.MOBILIZE);
            }

            world.sendParticles(ParticleTypes.GUST, origin.x, origin.y, origin.z, 30,
                    radius / 3, 0.5, radius / 3, 0.1);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.mobilize");
        }
    }

    private static void slam(Entity target, @Nullable Entity attacker, ManaManipulation thrower) {
        // The slam window length comes from config. The multiplier depends on the ground under the
        // target and how it pairs with the thrower's manipulation.
        MomentumSlams.mark(target, MoManaConfig.get().scaling.slamWindowTicks, attacker,
                GroundSynergy.multiplierUnder(target, thrower));
    }

    private void windBurst(SpellContext context, SpellProjectileEntity projectile,
                           Vec3 impactCenter, double radius) {
        // Without an entity target, for example on a block hit, the burst centre is pulled back a
        // quarter step along the cast direction, so it sits just on the caster's side of the
        // impact point.
        Vec3 origin = context.targetEntity() == null
                ? impactCenter.subtract(context.direction().scale(0.25))
                : impactCenter;
        // The knockback grows sub-linearly with force: force 8 gives 8^0.35 ≈ 2.07, for a strength
        // of about 2.53. A negative force is clamped to 0, which gives strength 0.
        float strength = (float) (1.22 * Math.pow(Math.max(0.0, context.force()), 0.35));
        // Knockback-only burst: breaks no blocks and deals no explosion damage.
        SimpleExplosionDamageCalculator behavior = new SimpleExplosionDamageCalculator(
                false, false, Optional.of(strength), Optional.empty());
        // The explosion power is half the radius, with a floor of 2.4 on the radius: radius 1
        // gives 1.2, and radius 6 gives 3.0. Fire is off and the interaction is NONE, so no blocks
        // change.
        Explosion burst = context.world().explode(projectile, damageSource(context), behavior,
                origin.x, origin.y, origin.z, (float) (Math.max(2.4, radius) / 2), false,
                Level.ExplosionInteraction.NONE, ParticleTypes.GUST_EMITTER_SMALL,
                ParticleTypes.GUST_EMITTER_LARGE, SoundEvents.WIND_CHARGE_BURST);
        // A caster launched by their own burst takes no fall damage from it.
        if (burst.getHitPlayers().containsKey(context.caster())) {
            context.caster().setIgnoreFallDamageFromCurrentImpulse(true);
        }
    }

    private void fan(SpellContext context, Vec3 impactCenter, double radius) {
        // Fanning only happens over ground that pairs with Mobilize as FANNED. Otherwise the
        // method does nothing.
        GroundEffectType burning = burningUnder(context, impactCenter);
        if (burning == null) {
            return;
        }
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        // The config multiplier is clamped to at least 1 so fanning never shrinks the area. Radius
        // 3 with a multiplier of 1.5 gives 4.5.
        double fannedRadius = radius * Math.max(1.0, cfg.burningFanMultiplier);
        // The spawned ground is always BURNING with the configured duration, whatever type
        // matched. The caster is exempt only when the form spares the caster.
        GroundEffectSpawner.ground(context.world(), impactCenter, fannedRadius, cfg.burningDurationTicks,
                GroundEffectType.BURNING,
                context.composition().form().sparesCaster() ? context.caster() : null);
        GroundSynergy.FANNED.announce(context.world(), impactCenter, context.caster());
    }

    @Nullable
    private GroundEffectType burningUnder(SpellContext context, Vec3 impactCenter) {
        for (double drop : COLUMN_SAMPLES) {
            GroundEffectType type = GroundEffects.typeAt(context.world(),
                    impactCenter.subtract(0, drop, 0));
            // The first sampled depth whose ground pairs with Mobilize as FANNED is returned.
            if (GroundSynergy.between(type, this) == GroundSynergy.FANNED) {
                return type;
            }
        }
        return null;
    }
}
