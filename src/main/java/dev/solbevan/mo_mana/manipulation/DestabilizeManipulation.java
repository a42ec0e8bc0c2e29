/*
 * Defines the destabilize manipulation: spark particles, a 1.30 damage multiplier, near-flat
 * projectiles that pierce from tier II and home at tier III, and a short affliction. A strike on
 * an entity is boosted when a ground effect under the target gives a synergy. On impact an arc
 * column rises and the ground is energized; from tier II a chain of arcs also hops through nearby
 * entities. The three catastrophes grow in strength. The first harms only the caster, and the
 * other two also damage everything in a radius scaled by falloff.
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
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ManaArcs;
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
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Electric-flavoured damage: arcs of mana, energized ground, and projectiles
 * that pierce and, at tier III, home in.
 */
public class DestabilizeManipulation extends ManaManipulation {

    public DestabilizeManipulation() {
        super("destabilize", 0xC8A2FF);
    }

    @Override public ParticleOptions trailParticle() {
        return ParticleTypes.ELECTRIC_SPARK;
    }

    @Override public ParticleOptions impactParticle() {
        return ParticleTypes.FIREWORK;
    }

    @Override public SoundEvent castSound() {
        return ModSounds.DESTABILIZE_CAST;
    }

    @Override public SoundEvent impactSound() {
        return ModSounds.DESTABILIZE_IMPACT;
    }

    @Override public double damageMultiplier() {
        return 1.30;
    }

    @Override
    public DamageSource damageSource(SpellContext ctx) {
        return ModDamageTypes.source(ctx.world(), ModDamageTypes.DESTABILIZE, ctx.caster());
    }

    /** A ground effect under the target can amplify the strike. */
    @Override
    public void affectEntity(SpellContext ctx, Entity target, double amount, double field) {
        // A null synergy means nothing under the target; the strike then goes through unchanged
        // and nothing is announced.
        GroundSynergy synergy = GroundSynergy.under(target, this);
        if (synergy == null) {
            super.affectEntity(ctx, target, amount, field);
            return;
        }
        // Math.max keeps the multiplier at least 1, so synergy never weakens a hit: 0.8 counts as
        // 1, while 1.5 deals 1.5 times the amount. The announcement comes only after the boosted
        // damage.
        super.affectEntity(ctx, target, amount * Math.max(1, synergy.multiplier()), field);
        synergy.announce(ctx.world(), target.position(), ctx.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity caster, Entity target, SpellMagnitude mag, double field) {
        // Half the base duration that condense uses before the field scaling, truncated to whole
        // ticks.
        int duration = (int) (SpellScaling.effectDurationTicks(mag.duration(), 0.50) * field);
        ManaAfflictions.apply(target, id(), duration, SpellScaling.afflictionAmplifier(mag, field));
    }

    /** Raises an arc column, energizes the ground, and from tier II chains arcs through nearby entities. */
    @Override
    public void affectWorld(SpellContext ctx, Vec3 at, double radius, double power) {
        ServerLevel world = ctx.world();
        ManipulationTier tier = ctx.composition().tier();

        // The value passed is 3 + radius, capped at 8.0: radius 2 gives 5, and radius 6 or more
        // gives 8.
        ManaArcs.column(
                world, at, Math.min(8.0, 3.0 + radius), tier.ordinal());
        // The energized area reaches one block beyond the impact radius plus the tier ordinal. Its
        // duration comes from the ground-effect config, not from the spell's magnitude.
        GroundEffectSpawner.energize(
                world, at, radius + 1 + tier.ordinal(), MoManaConfig.get().groundEffects.groundDurationTicks);

        if (tier == ManipulationTier.I) {
            return;
        }
        // The chain starts 0.4 above the impact point. Each arc runs from the previous point to
        // 55% of the next entity's height, so entities are linked in the order entitiesAround
        // returns them.
        Vec3 previous = at.add(0, 0.4, 0);
        int arcs = 0;
        for (Entity entity : SpellEffects.entitiesAround(ctx.world(), ctx.caster(), at, radius)) {
            Vec3 here = entity.position().add(0, entity.getBbHeight() * 0.55, 0);
            ManaArcs.draw(world, previous, here, tier.ordinal());
            previous = here;
            // Pre-increment counts the arc just drawn, so exactly 3 + 2 × ordinal arcs are drawn
            // at most, e.g. 5 at ordinal 1 and 7 at ordinal 2.
            if (++arcs >= 3 + tier.ordinal() * 2) {
                break;
            }
        }
    }

    @Override public double projectileGravity() {
        return 0.008;
    }

    @Override
    public void configureProjectile(SpellContext ctx, SpellProjectileEntity projectile) {
        switch (ctx.composition().tier()) {
            case II -> projectile.setPierce(1);
            case III -> {
                projectile.setPierce(2);
                projectile.setHoming(true);
            }
        }
    }

    @Override
    public CatastropheTable catastropheTable() {
        return new CatastropheTable()
                .add(new StaticShock(), 3)
                .add(new UncontrolledDischarge(), 2, 0.35)
                .add(new ChainDetonation(), 1.5, 0.9);
    }

    /**
     * The mildest backfire: a short column plus damage and an affliction on the caster only, with
     * nothing done to the area.
     */
    private static final class StaticShock implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            ManaArcs.column(
                    world, at, 3.0 + 2.0 * strength, 1);
            SpellEffects.damage(ctx.caster(),
                    ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null), 1.5 + 2.5 * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(),
                    (int) (40 + 60 * strength), 1);
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                    40, 0.6, 0.8, 0.6, 0.2);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.destabilize.minor");
        }
    }

    private static final class UncontrolledDischarge implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            // The area grows with strength; e.g. at 0.5 the radius is 5, the caster takes 6, and
            // each nearby entity takes up to 4.5, reduced by falloff.
            double radius = 3.0 + 4.0 * strength;
            ManaArcs.column(
                    world, at, 8.0 + 4.0 * strength, 3);
            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null);
            SpellEffects.damage(ctx.caster(), source, 3.0 + 6.0 * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(),
                    (int) (80 + 140 * strength), 2);
            for (Entity entity : SpellEffects.entitiesAround(
                    world, ctx.caster(), at, radius)) {
                // Damage is scaled by falloff, so entities near the edge of the radius take less.
                SpellEffects.damage(entity, source, (2.0 + 5.0 * strength)
                        * SpellEffects.falloff(at, entity, radius));
            }
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                    120, radius / 2.0, 1.0, radius / 2.0, 0.4);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.destabilize");
        }
    }

    private static final class ChainDetonation implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            // Radius ranges from 7 at strength 0 to 14 at strength 1.
            double radius = 7.0 + 7.0 * strength;
            ManaArcs.column(
                    world, at, 14.0 + 6.0 * strength, 5);
            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null);
            SpellEffects.damage(ctx.caster(), source, 6.0 + 9.0 * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(),
                    (int) (160 + 240 * strength), 3);
            for (Entity entity : SpellEffects.entitiesAround(
                    world, ctx.caster(), at, radius)) {
                // Every arc starts at the origin, making a star out from the centre rather than
                // the hop-by-hop chain used in affectWorld.
                ManaArcs.draw(world, at,
                        entity.position().add(0, entity.getBbHeight() * 0.5, 0), 2);
                double falloff = SpellEffects.falloff(at, entity, radius);
                SpellEffects.damage(entity, source, (4.0 + 7.0 * strength) * falloff);
                // The affliction on each nearby entity lasts 120 × falloff ticks, so it does not
                // depend on strength; e.g. 60 ticks at falloff 0.5.
                ManaAfflictions.apply(entity, ManaManipulations.DESTABILIZE.id(),
                        (int) (120 * falloff), 2);
            }
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                    220, radius / 2.0, 1.5, radius / 2.0, 0.6);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.destabilize.severe");
        }
    }
}
