/*
 * Implements an arcane manipulation that deals full damage with a gravity-free projectile. Its
 * direct affliction only applies a mana affliction and moves nothing. configureProjectile adds
 * pierce at tiers II and III, and an impact radius at tier III. affectWorld pulls or repels nearby
 * entities at tiers II and III, and the nova form reverses the direction. Of the three catastrophe
 * effects, the heavier two hurt everything around the origin and scatter shard projectiles from
 * it.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.mana.ManaManager;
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
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Project</b> is plain arcane damage. Higher tiers pierce, and pull or repel entities around
 * the impact.
 */
public class ProjectManipulation extends ManaManipulation {
    public ProjectManipulation() {
        super("project", 0xE86AF0);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.WITCH;
    }

    @Override
    public ParticleOptions impactParticle() {
        return ParticleTypes.ENCHANT;
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.PROJECT_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.PROJECT_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 1.0;
    }

    @Override
    public double projectileGravity() {
        return 0.0;
    }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.PROJECT, context.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target,
                        SpellMagnitude magnitude, double intensity) {
        // The affliction duration uses a base factor of 0.45 and is truncated to whole ticks after
        // scaling by intensity.
        ManaAfflictions.apply(target, id(),
                (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.45) * intensity),
                SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        if (context.composition().tier() == ManipulationTier.II) {
            projectile.setPierce(2);
        } else if (context.composition().tier() == ManipulationTier.III) {
            projectile.setPierce(4);
            projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.8));
        }
    }

    @Override
    public void affectWorld(SpellContext context, Vec3 impactCenter, double radius, double power) {
        ManipulationTier tier = context.composition().tier();
        String formPath = context.composition().form().id().getPath();
        if (tier == ManipulationTier.I) {
            return;
        }
        for (Entity target : SpellEffects.entitiesAround(context.world(), context.caster(), impactCenter, radius)) {
            // This vector points from the target toward the impact centre, so a positive strength
            // pulls targets inward.
            Vec3 toward = impactCenter.subtract(target.position());
            double falloff = SpellEffects.falloff(impactCenter, target, radius);
            // Targets right at the centre get no impulse at all, not even the lift.
            if (toward.lengthSqr() > 0.0001) {
                // Tier II pulls inward at 0.45, and tier III repels at 0.8. For example, tier III
                // with falloff 0.5 pushes the target 0.4 outward, and nova swaps pull and repel at
                // both tiers.
                double strength = tier == ManipulationTier.II ? 0.45 : -0.8;
                if (formPath.equals("nova")) {
                    strength *= -1;
                }
                Vec3 impulse = toward.normalize().scale(strength * falloff);
                // The vertical lift ignores both strength and falloff and grows only with the
                // tier's ordinal.
                target.push(impulse.x, 0.08 * (tier.ordinal() + 1), impulse.z);
                target.hurtMarked = true;
            }
        }
    }

    @Override
    public CatastropheTable catastropheTable() {
        // Weights and severity gates match Mobilize's table: 3 for the minor effect, 2 from
        // severity 0.35, and 1.5 from severity 0.9.
        return new CatastropheTable()
                .add(new Backwash(), 3)
                .add(new ArcaneFeedback(), 2, 0.35)
                .add(new Unmaking(), 1.5, 0.9);
    }

    /**
     * The caster is hurt and afflicted. <i>(Minor)</i>
     */
    private static final class Backwash implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 origin = ctx.origin();
            double intensity = ctx.strength();
            // A null attacker keeps the miscast from being credited to any entity.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.PROJECT, null),
                    1.5 + intensity * 2.5);
            // Because the class is static, the Project id comes from the ManaManipulations
            // registry. This affliction lasts 60 + 90 × intensity ticks at amplifier 1.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.PROJECT.id(),
                    (int) (60 + intensity * 90), 1);
            world.sendParticles(ParticleTypes.ENCHANT, origin.x, origin.y, origin.z, 50,
                    0.7, 0.8, 0.7, 0.5);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.project.minor");
        }
    }

    /**
     * The caster is hurt, afflicted and drained of mana; nearby entities are hurt and shards
     * scatter. <i>(Severe)</i>
     */
    private static final class Unmaking implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 origin = ctx.origin();
            double intensity = ctx.strength();
            double radius = 6 + intensity * 6;

            DamageSource miscast = ModDamageTypes.source(world, ModDamageTypes.PROJECT, null);
            // At intensity 0.5 the caster takes 12 damage.
            SpellEffects.damage(ctx.caster(), miscast, 7 + intensity * 10);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.PROJECT.id(),
                    (int) (200 + intensity * 280), 3);
            // Removes 0.25 × (0.5 + intensity) of maximum mana. Intensity 0.5 drains 25 percent
            // and intensity 1 drains 37.5 percent.
            ManaManager.of(ctx.caster()).addMana(-ManaManager.of(ctx.caster()).getMaxMana()
                    * 0.25 * (0.5 + intensity));

            for (Entity target : SpellEffects.entitiesAround(world, ctx.caster(), origin, radius)) {
                double falloff = SpellEffects.falloff(origin, target, radius);
                // Bystanders within 6 + 6 × intensity blocks take damage scaled by falloff. At
                // intensity 0.5 that is up to 7.5 damage within 9 blocks.
                SpellEffects.damage(target, miscast, (4 + intensity * 7) * falloff);
            }

            // Scatter shards in random upward-leaning directions.
            int shards = (int) (6 + intensity * 10);
            // The shard count truncates 6 + 10 × intensity, so intensity 0.5 gives 11 shards.
            for (int i = 0; i < shards; i++) {
                // The vertical part is in [0, 0.6) before normalizing, so a shard never heads
                // downward.
                Vec3 heading = new Vec3(
                        world.random.nextDouble() - 0.5,
                        world.random.nextDouble() * 0.6,
                        world.random.nextDouble() - 0.5).normalize();
                // Each shard is owned by the caster and carries the miscast rune at 80 percent of
                // the magnitude's damage.
                SpellProjectileEntity shard = SpellProjectileEntity.create(world, ctx.caster(), ctx.rune(),
                        ctx.magnitude().damage() * 0.8, 1.5);
                shard.setPos(origin.x, origin.y, origin.z);
                // The heading is normalized, so every shard leaves at speed 1.2.
                shard.setDeltaMovement(heading.scale(1.2));
                world.addFreshEntity(shard);
            }

            world.sendParticles(ParticleTypes.ENCHANT, origin.x, origin.y, origin.z, 300,
                    radius / 2, 1.5, radius / 2, 1.5);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.project.severe");
        }
    }

    /**
     * The caster and nearby entities are hurt, and shards scatter from the origin. <i>(Major)</i>
     */
    private static final class ArcaneFeedback implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 origin = ctx.origin();
            double intensity = ctx.strength();
            // At intensity 0.5 the radius is 5 blocks.
            double radius = 3 + intensity * 4;

            DamageSource miscast = ModDamageTypes.source(world, ModDamageTypes.PROJECT, null);
            // The caster takes 3 + 5 × intensity damage, which is 5.5 at intensity 0.5.
            SpellEffects.damage(ctx.caster(), miscast, 3 + intensity * 5);

            for (Entity target : SpellEffects.entitiesAround(world, ctx.caster(), origin, radius)) {
                double falloff = SpellEffects.falloff(origin, target, radius);
                SpellEffects.damage(target, miscast, (2 + intensity * 4) * falloff);
            }

            // Scatter shards in random upward-leaning directions.
            int shards = (int) (2 + intensity * 4);
            // The count truncates 2 + 4 × intensity, so intensity 0.5 gives 4 shards.
            for (int i = 0; i < shards; i++) {
                // The vertical part is capped lower than in Unmaking, at [0, 0.5), so these shards
                // fly flatter.
                Vec3 heading = new Vec3(
                        world.random.nextDouble() - 0.5,
                        world.random.nextDouble() * 0.5,
                        world.random.nextDouble() - 0.5).normalize();
                SpellProjectileEntity shard = SpellProjectileEntity.create(world, ctx.caster(), ctx.rune(),
                        ctx.magnitude().damage() * 0.5, 1.5);
                shard.setPos(origin.x, origin.y, origin.z);
                // The launch speed is 0.9, slower than Unmaking's 1.2.
                shard.setDeltaMovement(heading.scale(0.9));
                world.addFreshEntity(shard);
            }

            world.sendParticles(ParticleTypes.ENCHANT, origin.x, origin.y, origin.z, 160,
                    radius / 2, 1.0, radius / 2, 1.0);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.project");
        }
    }
}
