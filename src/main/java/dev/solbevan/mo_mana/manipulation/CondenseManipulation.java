/*
 * Defines the condense manipulation: fixed stone particles, sounds, a 1.05 damage multiplier and
 * heavy projectile gravity, a tier-dependent projectile setup, and an affliction whose length
 * scales with the field. On impact, affectWorld first pushes every nearby entity according to the
 * spell's form and tier, then always sets off dripstone rain and a dripstone wave. Its catastrophe
 * table holds three backfires that all hurt the caster. Two of them build block structures through
 * the conjured-structure manager, which needs newStructure, then place for each block, then
 * commit.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.world.ConjuredStructureManager;
import dev.solbevan.mo_mana.world.DripstoneStorms;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
 * The stone hand: lifts, pushes and pulls entities around the impact point,
 * and {@linkplain DripstoneStorms drops dripstone} on the surrounding stone.
 */
public class CondenseManipulation extends ManaManipulation {

    public CondenseManipulation() {
        super("condense", 0x8B6A45);
    }

    @Override public ParticleOptions trailParticle() {
        return new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
    }

    @Override public ParticleOptions impactParticle() {
        return new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
    }

    @Override public SoundEvent castSound() {
        return ModSounds.CONDENSE_CAST;
    }

    @Override public SoundEvent impactSound() {
        return ModSounds.CONDENSE_IMPACT;
    }

    @Override public double damageMultiplier() {
        return 1.05;
    }

    @Override
    public DamageSource damageSource(SpellContext ctx) {
        return ModDamageTypes.source(ctx.world(), ModDamageTypes.CONDENSE, ctx.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity caster, Entity target, SpellMagnitude mag, double field) {
        // The base duration is multiplied by field and truncated toward zero, so a field of 0
        // gives 0 ticks; e.g. 200 base ticks at field 0.6 gives 120. The 1.00 factor is twice the
        // 0.50 that destabilize passes.
        int duration = (int) (SpellScaling.effectDurationTicks(mag.duration(), 1.00) * field);
        ManaAfflictions.apply(target, id(), duration, SpellScaling.afflictionAmplifier(mag, field));
    }

    @Override public double projectileGravity() {
        // About eleven times the 0.008 used by destabilize, so condense projectiles drop quickly.
        return 0.09;
    }

    /** Lifts or moves entities around the impact point, then disturbs the stone around it. */
    @Override
    public void affectWorld(SpellContext ctx, Vec3 at, double radius, double power) {
        // Only the path part of the form id is compared. Forms other than "blast" and "nova" push
        // nothing, but their entities are still marked and the stone is still disturbed.
        String form = ctx.composition().form().id().getPath();
        ManipulationTier tier = ctx.composition().tier();

        for (Entity entity : SpellEffects.entitiesAround(ctx.world(), ctx.caster(), at, radius)) {
            double falloff = SpellEffects.falloff(at, entity, radius);
            // Points from the entity to the impact point, so scaling it by a positive number pulls
            // inward.
            Vec3 toward = at.subtract(entity.position());

            if (form.equals("blast")) {
                // A blast lifts straight up by 0.25 + 0.22 × (ordinal + 1), scaled by falloff; at
                // ordinal 0 that is 0.47, or 0.235 at falloff 0.5.
                entity.push(0, (0.25 + 0.22 * (tier.ordinal() + 1)) * falloff, 0);
            } else if (form.equals("nova") && toward.lengthSqr() > 1.0e-4) {
                if (tier == ManipulationTier.I) {
                    // Gravity lets go; things drift upward
                    entity.push(0, 0.18 * falloff, 0);
                } else {
                    // Tier II scales the inward vector by a negative number and throws entities
                    // outward. Any higher tier pulls them in at 0.42, each with a small 0.12 ×
                    // falloff lift.
                    double pull = tier == ManipulationTier.II ? -0.35 : 0.42;
                    Vec3 impulse = toward.normalize().scale(pull * falloff);
                    entity.push(impulse.x, 0.12 * falloff, impulse.z);
                }
            }
            // Set for every entity in range, whatever the form, so that Minecraft sends the
            // changed motion to clients.
            entity.hurtMarked = true;
        }

        disturbTheStone(ctx, at, radius, tier);
    }

    /** Sets off dripstone rain and a dripstone wave around the impact point. */
    private static void disturbTheStone(SpellContext ctx, Vec3 at, double radius, ManipulationTier tier) {
        // The caster's UUID, or null when there is no caster; rain and wave both get the same
        // value.
        UUID caster = ctx.caster() == null ? null : ctx.caster().getUUID();
        DripstoneStorms.rain(ctx.world(), at, radius, tier, caster);
        DripstoneStorms.wave(ctx.world(), at, radius, tier, caster);
    }

    @Override
    public void configureProjectile(SpellContext ctx, SpellProjectileEntity projectile) {
        switch (ctx.composition().tier()) {
            case I -> projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 0.30));
            case II -> {
                projectile.setPierce(2);
                projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 0.40));
            }
            case III -> projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 1.15));
        }
    }

    @Override
    public CatastropheTable catastropheTable() {
        // A new table is built on every call. Gritstorm gets only one number; the other two
        // effects each get a second value as well.
        return new CatastropheTable()
                .add(new Gritstorm(), 3)
                .add(new ErraticSolidification(), 2, 0.35)
                .add(new Entombment(), 1.5, 0.9);
    }

    /**
     * Shuts the caster in a small shell of conjured blocks for 80 + 200 × strength ticks, then
     * afflicts, damages and covers them in particles.
     */
    private static final class ErraticSolidification implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            BlockPos at = ctx.caster().blockPosition();
            double s = ctx.strength();
            int ticks = (int) (80 + 200 * s);
            ConjuredStructureManager.Structure shell = manager.newStructure(
                    world, ctx.caster().getUUID(), ctx.manipulation().id(), ticks);
            // betweenClosed is inclusive, so this is a 3 × 4 × 3 box of 36 cells from one below
            // the feet to two above. Minus the two open cells, 34 can be filled.
            for (BlockPos pos : BlockPos.betweenClosed(at.offset(-1, -1, -1), at.offset(1, 2, 1))) {
                // Leave the two blocks the caster occupies open
                boolean inside = pos.getX() == at.getX() && pos.getZ() == at.getZ()
                        && pos.getY() >= at.getY() && pos.getY() <= at.getY() + 1;
                // Only replaceable cells are filled; solid blocks already there stay, and the
                // shell fills in around them.
                if (inside || !world.getBlockState(pos).canBeReplaced()) {
                    continue;
                }
                // immutable() is needed because betweenClosed reuses one mutable position for the
                // whole loop.
                manager.place(world, shell, pos.immutable(),
                        ctx.manipulation().structureBlock(ManipulationTier.III, 1.0 + s));
            }
            // Called after all placements so the structure is registered with its full set of
            // blocks.
            manager.commit(world, shell);
            // Uses the same tick count as the shell's lifetime, so the affliction (amplifier 2)
            // and the shell run out together.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.CONDENSE.id(), ticks, 2);
            // A null attacker is passed to the damage source, so the hit is credited to no entity;
            // e.g. 3.5 damage at strength 0.5.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), 2 + 3 * s);
            Vec3 centre = ctx.origin();
            world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                    centre.x, centre.y, centre.z, 100, 1, 1, 1, 0.2);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.condense");
        }
    }

    /**
     * The mildest backfire: no blocks, only status effects, damage and a gravel burst about a
     * block above the origin.
     */
    private static final class Gritstorm implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double s = ctx.strength();
            // At strength 1 this is 120 ticks of blindness, 150 ticks of slowness at amplifier 1,
            // and 3 damage.
            SpellEffects.applyStatus(ctx.caster(), MobEffects.BLINDNESS, (int) (50 + 70 * s), 0);
            SpellEffects.applyStatus(ctx.caster(), MobEffects.MOVEMENT_SLOWDOWN, (int) (60 + 90 * s), 1);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), 1.0 + 2 * s);
            world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GRAVEL.defaultBlockState()),
                    at.x, at.y + 1, at.z, 80, 1, 0.8, 1, 0.3);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.condense.minor");
        }
    }

    /**
     * Builds a larger tomb than ErraticSolidification, 5 × 5 × 5 = 125 cells, and leaves no gap
     * for the caster. Any replaceable cell the caster stands in is filled too.
     */
    private static final class Entombment implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            BlockPos at = ctx.caster().blockPosition();
            double s = ctx.strength();
            // Lasts 200 + 400 × strength ticks, e.g. 400 at strength 0.5. The tomb, the amplifier
            // 3 affliction and the mining fatigue all share this duration.
            int ticks = (int) (200 + 400 * s);
            ConjuredStructureManager.Structure tomb = manager.newStructure(
                    world, ctx.caster().getUUID(), ctx.manipulation().id(), ticks);
            for (BlockPos pos : BlockPos.betweenClosed(at.offset(-2, -1, -2), at.offset(2, 3, 2))) {
                if (!world.getBlockState(pos).canBeReplaced()) {
                    continue;
                }
                manager.place(world, tomb, pos.immutable(),
                        ctx.manipulation().structureBlock(ManipulationTier.III, 2.0 + s));
            }
            manager.commit(world, tomb);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.CONDENSE.id(), ticks, 3);
            SpellEffects.applyStatus(ctx.caster(), MobEffects.DIG_SLOWDOWN, ticks, 2);
            // The heaviest condense backfire damage: 5 + 7 × strength, so 12 at strength 1.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), 5 + 7 * s);
            Vec3 centre = ctx.origin();
            world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                    centre.x, centre.y, centre.z, 200, 1.5, 1.5, 1.5, 0.3);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.condense.severe");
        }
    }
}
