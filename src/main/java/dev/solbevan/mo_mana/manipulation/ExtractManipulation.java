/*
 * Defines a cold spell element: a hit adds freeze time, puts out fire and applies a mana
 * affliction, an impact leaves frost whose kind depends on the composition's tier, and projectiles
 * pierce more targets at higher tiers. Mis-casts come from a weighted table of three nested
 * effects. Each effect turns the cold back on the caster and scales freezing, damage and area
 * linearly with the context's strength.
 */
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Extract — drains heat, dealing weak damage and freezing the target.
 */
public class ExtractManipulation extends ManaManipulation {

    public ExtractManipulation() {
        super("extract", 0x7FD8FF);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.SNOWFLAKE;
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.EXTRACT_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.EXTRACT_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 0.75;
    }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.EXTRACT, context.caster());
    }

    /**
     * Scales the base effect duration by a 1.4 factor and then by intensity, truncating to whole
     * ticks. For example, a base of 100 ticks at intensity 0.5 gives 50. The freeze is added to
     * the ticks already frozen, so repeated hits stack, whereas Ignite keeps only the longer of
     * the two burns.
     */
    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude, double intensity) {
        int duration = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.4D) * intensity);
        target.setTicksFrozen(target.getTicksFrozen() + duration);
        // Clearing the target's burning means the chill also puts out fire.
        target.clearFire();
        ManaAfflictions.apply(target, id(), duration, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    /**
     * Only the tier is read; power is not used, and the radius is passed through unscaled.
     */
    @Override
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
        ManipulationTier tier = context.composition().tier();
        if (tier == ManipulationTier.I) {
            return; // a cold touch suffices; no lasting plate of ground frost
        }

        var ground = MoManaConfig.get().groundEffects;
        // Tier III spawns a blizzard cloud, passing both the cloud and the ground durations from
        // config. Tier II falls through to a plain frozen-ground patch.
        if (tier == ManipulationTier.III) {
            GroundEffectSpawner.cloud(context.world(), center, radius, ground.cloudDurationTicks,
                    ground.groundDurationTicks, CloudType.BLIZZARD);
            return;
        }

        GroundEffectSpawner.ground(
                context.world(), center, radius, ground.groundDurationTicks, GroundEffectType.FROZEN
        );
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        switch (context.composition().tier()) {
            case II -> projectile.setPierce(1);
            case III -> projectile.setPierce(2);
            default -> { }
        }
    }

    /**
     * A new table is built on every call. The weights are 3 for the minor chill, 2 for the
     * misdirection and 1.5 for the calamity. The last two entries also pass 0.35 and 0.9 to add.
     */
    @Override
    public CatastropheTable catastropheTable() {
        return new CatastropheTable()
                .add(new SuddenChill(), 3)
                .add(new MisdirectedExtraction(), 2, 0.35D)
                .add(new HeatDeath(), 1.5, 0.9D);
    }

    /**
     * Mis-cast: the heat is ripped out of the caster instead of the target, freezing and hurting
     * them and leaving frozen ground around the origin.
     */
    private static final class MisdirectedExtraction implements CatastropheEffect {
        /**
         * setTicksFrozen overwrites the caster's current freeze rather than adding to it. At
         * strength 0.5 this gives 270 frozen ticks, an affliction of 180 ticks at amplifier min(2,
         * (int) 1.5) = 1, 4 damage, and a frozen patch of radius 3.5 that lasts 200 ticks. The
         * amplifier reaches its cap of 2 once strength is 1 or more.
         */
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            ctx.caster().setTicksFrozen((int) (140 + 260 * strength));
            ManaAfflictions.apply(
                    ctx.caster(), ManaManipulations.EXTRACT.id(), (int) (100 + 160 * strength), Math.min(2, (int) (1 + strength))
            );
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null), 2 + 4 * strength);
            GroundEffectSpawner.ground(world, at, 2 + 3 * strength, 200, GroundEffectType.FROZEN);
            world.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 80, 1.2, 0.8, 1.2, 0.05);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.extract");
        }
    }

    /** Calamity: a killing cold that freezes the caster and chills everything around. */
    private static final class HeatDeath implements CatastropheEffect {
        /**
         * At strength 1 the radius is 11. The caster is frozen for 700 ticks, takes 13 damage and
         * gets a 460-tick affliction at a fixed amplifier of 3.
         */
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            double radius = 5 + 6 * strength;
            ctx.caster().setTicksFrozen((int) (300 + 400 * strength));
            ManaAfflictions.apply(
                    ctx.caster(), ManaManipulations.EXTRACT.id(), (int) (200 + 260 * strength), 3
            );

            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null);
            SpellEffects.damage(ctx.caster(), source, 5 + 8 * strength);
            // Each nearby entity gets damage, freeze ticks and slowness scaled by its falloff. At
            // strength 1 with a falloff of 0.5, that is 4 damage, 100 frozen ticks and 60 ticks of
            // slowness at amplifier 2.
            for (Entity nearby : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                double falloff = SpellEffects.falloff(at, nearby, radius);
                SpellEffects.damage(nearby, source, (3 + 5 * strength) * falloff);
                nearby.setTicksFrozen((int) (200 * falloff));
                SpellEffects.applyStatus(nearby, MobEffects.MOVEMENT_SLOWDOWN, (int) (120 * falloff), 2);
            }

            // The blizzard uses fixed 400 and 200 tick durations, not the config values used by
            // affectWorld.
            GroundEffectSpawner.cloud(world, at, radius, 400, 200, CloudType.BLIZZARD);
            world.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 200, radius / 2, 1.0, radius / 2, 0.1);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.extract.severe");
        }
    }

    /** Minor mis-cast: the caster is chilled, slowed and lightly hurt, no harm to the world around. */
    private static final class SuddenChill implements CatastropheEffect {
        /**
         * Only the caster is affected. At strength 0 it is frozen for 60 ticks, slowed for 60
         * ticks at amplifier 1 and takes 1 damage.
         */
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            ctx.caster().setTicksFrozen((int) (60 + 90 * strength));
            SpellEffects.applyStatus(ctx.caster(), MobEffects.MOVEMENT_SLOWDOWN, (int) (60 + 80 * strength), 1);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null), 1 + 1.5 * strength);
            world.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 30, 0.6, 0.6, 0.6, 0.02);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.extract.minor");
        }
    }
}
