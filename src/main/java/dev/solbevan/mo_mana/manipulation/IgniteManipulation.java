/*
 * Defines a fire spell element: a hit sets the target burning and applies a mana affliction, an
 * impact leaves burning ground whose radius scales with the composition's tier, and tier II
 * projectiles get explosion power from the cast's power. The scorch overloads all end in one
 * method that turns a config-based duration into a burning-ground patch, and the mis-cast effects
 * reuse it. Each of the three nested mis-casts scales its fire time, blast size and area linearly
 * with the context's strength.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Ignite — a firebolt that sets targets alight and leaves the ground burning.
 * <p>
 * The burning patch grows with the tier; tier II projectiles also explode on impact.
 */
public class IgniteManipulation extends ManaManipulation {

    public IgniteManipulation() {
        super("ignite", 0xFF6A2B);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.FLAME;
    }

    @Override
    public ParticleOptions impactParticle() {
        return ParticleTypes.LARGE_SMOKE;
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.IGNITE_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.IGNITE_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 1.15;
    }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.IGNITE, context.caster());
    }

    /**
     * The duration is the base effect duration times intensity, truncated. If that is zero or
     * less, nothing happens: no ignition and no affliction.
     */
    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude, double intensity) {
        int duration = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.0D) * intensity);
        if (duration <= 0) {
            return;
        }
        // Taking the larger of the current and new fire time means a weak hit never shortens a
        // burn that is already longer.
        int ticks = Math.max(target.getRemainingFireTicks(), duration);
        target.igniteForTicks(ticks);
        ManaAfflictions.apply(target, id(), duration, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    /**
     * The switch covers I, II and III, so it needs no default. For a radius of 4, the patch radius
     * is 2.4, 4 or 5.6. When the form spares the caster, the caster is passed as the spared
     * entity; otherwise null is passed so nobody is spared.
     */
    @Override
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
        double scale = switch (context.composition().tier()) {
            case I -> 0.6;
            case II -> 1.0;
            case III -> 1.4;
        };
        scorch(
                context.world(),
                center,
                radius * scale,
                1.0,
                context.composition().form().sparesCaster() ? context.caster() : null
        );
    }

    /** Puts a patch of burning ground near {@code center} for the configured default duration. */
    static void scorch(ServerLevel world, Vec3 center, double radius) {
        // Chains to the intensity overload with 1.0, which in turn passes a null spare.
        scorch(world, center, radius, 1.0D);
    }

    /**
     * Puts a patch of burning ground near {@code center}. {@code intensity} scales how long the fire
     * burns relative to the config default.
     */
    static void scorch(ServerLevel world, Vec3 center, double radius, double intensity) {
        scorch(world, center, radius, intensity, null);
    }

    /**
     * Like {@link #scorch(ServerLevel, Vec3, double, double)}, but spares {@code spare} — used by
     * forms that spare the caster. Pass {@code null} to spare nobody.
     */
    static void scorch(ServerLevel world, Vec3 center, double radius, double intensity, @Nullable Entity spare) {
        // Multiplies the configured burning duration by intensity, so a configured 100 ticks at
        // intensity 2.0 becomes 200. A zero or negative intensity, or a zero configured value,
        // spawns no patch at all.
        int duration = (int) (MoManaConfig.get().groundEffects.burningDurationTicks * intensity);
        if (duration <= 0) {
            return;
        }
        GroundEffectSpawner.ground(world, center, radius, duration, GroundEffectType.BURNING, spare);
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        if (context.composition().tier() == ManipulationTier.II) {
            projectile.setExplosionPower((float) Math.min(2.5D, 0.8D + context.power() * 0.4D));
        }
    }

    /**
     * A new table is built on every call, mirroring Extract. The weights are 3, 2 and 1.5, and the
     * last two entries also pass 0.35 and 0.9.
     */
    @Override
    public CatastropheTable catastropheTable() {
        return new CatastropheTable()
                .add(new Scalding(), 3)
                .add(new UncontrolledIgnition(), 2, 0.35D)
                .add(new Conflagration(), 1.5, 0.9D);
    }

    /** Mis-cast: the spell detonates at the origin, setting the caster ablaze and scorching the ground. */
    private static final class UncontrolledIgnition implements CatastropheEffect {
        /**
         * At strength 0.5 the caster burns for 100 ticks and a blast of power 2.1 goes off with
         * the caster as its source, followed by a scorch of radius 3.5 at the default duration.
         * ExplosionInteraction.NONE keeps the blast from breaking blocks.
         */
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();

            ctx.caster().igniteForTicks((int) (60 + 80 * strength));
            world.explode(ctx.caster(), at.x, at.y, at.z, (float) (1.2 + 1.8 * strength), Level.ExplosionInteraction.NONE);
            scorch(world, at, 2 + 3 * strength);
            world.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 40, 1.0, 0.6, 1.0, 0.1);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.ignite");
        }
    }

    /** Minor mis-cast: the caster is scalded — set ablaze and lightly singed, with a small patch of fire. */
    private static final class Scalding implements CatastropheEffect {
        /**
         * At strength 1 the caster burns for 80 ticks, takes 3 damage and a patch of radius 2.5 is
         * scorched.
         */
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();

            ctx.caster().igniteForTicks((int) (30 + 50 * strength));
            SpellEffects.damage(
                    ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.IGNITE, null), 1 + 2 * strength
            );
            scorch(world, at, 1 + 1.5 * strength);
            world.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 30, 0.5, 0.5, 0.5, 0.05);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.ignite.minor");
        }
    }

    /** Calamity: a mis-directed cascade that engulfs the caster and nearby ground alike. */
    private static final class Conflagration implements CatastropheEffect {
        /**
         * At strength 1 the radius is 11, the caster burns for 360 ticks with a 320-tick
         * affliction at amplifier 2, and the blast power is 4.5. The caster gets no direct damage
         * call of its own, only the blast.
         */
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            double radius = 5 + 6 * strength;

            ctx.caster().igniteForTicks((int) (160 + 200 * strength));
            ManaAfflictions.apply(
                    ctx.caster(), ManaManipulations.IGNITE.id(), (int) (120 + 200 * strength), 2
            );
            world.explode(ctx.caster(), at.x, at.y, at.z, (float) (2 + 2.5 * strength), Level.ExplosionInteraction.NONE);

            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.IGNITE, null);
            // The 80-tick base burn is not scaled by falloff; only the strength term is. So at
            // strength 1 with a falloff of 0.5, a nearby entity burns for 140 ticks and takes 4.5
            // damage.
            for (Entity nearby : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                double falloff = SpellEffects.falloff(at, nearby, radius);
                SpellEffects.damage(nearby, source, (3 + 6 * strength) * falloff);
                nearby.igniteForTicks((int) (80 + 120 * strength * falloff));
            }

            // An intensity of 2.0 makes this patch last twice the configured burning duration.
            scorch(world, at, radius, 2.0D);
            world.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 120, radius / 2, 1.0, radius / 2, 0.2);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.ignite.severe");
        }
    }
}
