/*
 * Runs timed dripstone rain and ring-wave effects for each server level. The rain and wave methods
 * check config and tier, size the effect, and register a Storm in that level's list. The tick
 * method must then be called every server tick for the level: it advances each storm and removes
 * those that report they are finished, while clear discards them all. Rain hangs spikes under the
 * ceiling in committed batches, records a drop time for each, and later turns any that are still
 * present into falling blocks. Wave raises one ring per interval, hurting and lifting living
 * entities on each new spike.
 */
package dev.solbevan.mo_mana.world;

import dev.solbevan.mo_mana.block.ConjuredDripstoneBlock;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Active dripstone weather for tier II and III casts.
 *
 * <p>Two storms, both placing their spikes through {@link ConjuredStructureManager} batches:</p>
 * <ul>
 *   <li>the <b>rain</b> pulses periodically, each pulse hanging a few spikes under the ceiling; once a
 *       spike has formed it falls as a falling block that hurts whatever it lands on.</li>
 *   <li>the <b>wave</b> is a ring of upright spikes swept outward from the cast point; living entities
 *       touching a new spike are damaged and lifted, then the batch dissolves on its lifetime timer.</li>
 * </ul>
 */
public final class DripstoneStorms {

    /**
     * Storms per level. The weak keys let an unloaded level's list be collected. The synchronized
     * map guards lookups, and each list is also locked on itself whenever it is changed or
     * iterated.
     */
    private static final Map<Level, List<Storm>> ACTIVE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Depth groundUnder searches below its start: it checks from one block above down to four
     * below, six positions in all.
     */
    private static final int GROUND_REACH = 4;

    private DripstoneStorms() {
    }

    // -- shaping ------------------------------------------------------------------------------

    /** Rain coverage around the mark. Tier I never rains. */
    public static double rainRadius(ManipulationTier tier, double impactRadius) {
        // Example: tier II with impactRadius 2 gives 3 + 2.4 = 5.4 blocks, then the config
        // maxRadius caps it.
        double reach = switch (tier) {
            case I -> 0.0;
            case II -> 3.0 + impactRadius * 1.2;
            case III -> 5.0 + impactRadius * 1.8;
        };
        return Math.min(MoManaConfig.get().dripstone.maxRadius, reach);
    }

    /** Rain duration in ticks, lengthened by enclosure. Tier I never rains. */
    public static int rainDurationTicks(ManipulationTier tier, double caveShare) {
        MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
        double tiered = switch (tier) {
            case I -> 0.0;
            case II -> cfg.rainDurationTicks;
            case III -> cfg.rainDurationTicks * 1.8;
        };
        // caveShare is clamped to 0..1 first. Example: a base of 100 ticks at tier III gives 180;
        // with caveDurationBonus 0.5 and caveShare 1 that becomes 180 * 1.5 = 270. The cast
        // truncates toward zero.
        return (int) (tiered * (1.0 + cfg.caveDurationBonus * Math.max(0.0, Math.min(1.0, caveShare))));
    }

    /** Ring-wave radius in blocks. Tier I never rings. */
    public static double waveRadius(ManipulationTier tier, double impactRadius) {
        double reach = switch (tier) {
            case I -> 0.0;
            // Example: tier II with impactRadius 2 gives 5.5 blocks, so Wave raises rings 1
            // through 5.
            case II -> 3.5 + impactRadius;
            case III -> 5.5 + impactRadius * 1.5;
        };
        return Math.min(MoManaConfig.get().dripstone.maxRadius, reach);
    }

    // -- entry points -------------------------------------------------------------------------

    /** Begins a dripstone rain under {@code center}. Returns whether anything started. */
    public static boolean rain(ServerLevel world, Vec3 center, double radius, ManipulationTier tier,
                               @Nullable UUID caster) {
        MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
        if (!cfg.enabled || tier == ManipulationTier.I) {
            return false;
        }
        // The radius argument is the impact radius; it is turned into rain coverage here.
        double reach = rainRadius(tier, radius);
        if (reach <= 0) {
            return false;
        }
        CeilingSurvey.Result survey = CeilingSurvey.survey(world, center, reach, cfg.ceilingScanHeight);
        // Too little ceiling over the area leaves nothing to hang spikes from.
        if (survey.coverage() < cfg.minCeilingCoverage) {
            return false; // open sky: the cast stays inert rather than spraying nothing
        }
        int duration = rainDurationTicks(tier, survey.caveShare());
        // A config base duration of zero gives zero here, so no storm is registered.
        if (duration <= 0) {
            return false;
        }
        add(world, new Rain(center, reach, duration, tier, caster));
        world.playSound(null, center.x, center.y, center.z, SoundEvents.POINTED_DRIPSTONE_LAND,
                SoundSource.BLOCKS, 0.9F, 0.7F);
        return true;
    }

    /** Begins a dripstone ring-wave on the ground under {@code center}. */
    public static boolean wave(ServerLevel world, Vec3 center, double radius, ManipulationTier tier,
                               @Nullable UUID caster) {
        MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
        if (!cfg.enabled || tier == ManipulationTier.I) {
            return false;
        }
        double reach = waveRadius(tier, radius);
        // The cast point needs ground within GROUND_REACH below it, or no wave starts.
        if (reach <= 0 || groundUnder(world, BlockPos.containing(center)) == null) {
            return false;
        }
        add(world, new Wave(center, reach, tier, caster));
        world.playSound(null, center.x, center.y, center.z, SoundEvents.DRIPSTONE_BLOCK_BREAK,
                SoundSource.BLOCKS, 1.0F, 0.6F);
        return true;
    }

    private static void add(ServerLevel world, Storm storm) {
        // The list is created on first use for the level and locked for the add, so it does not
        // race with tick or clear.
        List<Storm> storms = ACTIVE.computeIfAbsent(world, w -> new ArrayList<>());
        synchronized (storms) {
            storms.add(storm);
        }
    }

    /**
     * Call once per server tick for the level. Finished storms are removed through the iterator
     * while the list lock is held.
     */
    public static void tick(ServerLevel world) {
        List<Storm> storms = ACTIVE.get(world);
        if (storms == null) {
            return;
        }
        // The empty check is done without the lock and only skips an idle level early.
        if (storms.isEmpty()) {
            return;
        }
        synchronized (storms) {
            Iterator<Storm> it = storms.iterator();
            while (it.hasNext()) {
                if (!it.next().tick(world)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Discards every storm for the level without finishing it, so spikes still waiting in a rain
     * are never dropped.
     */
    public static void clear(Level world) {
        List<Storm> storms = ACTIVE.get(world);
        if (storms != null) {
            synchronized (storms) {
                storms.clear();
            }
        }
    }

    // -- storms -------------------------------------------------------------------------------

    private interface Storm {
        /** @return {@code false} once finished */
        boolean tick(ServerLevel world);
    }

    /** A conjured spike ripening under a ceiling before it drops. */
    private record Pending(BlockPos pos, long dropAt) {
    }

    private static final class Rain implements Storm {
        private final Vec3 center;
        private final double radius;
        private final ManipulationTier tier;
        @Nullable
        private final UUID caster;
        /**
         * Spikes placed but not yet dropped. While this list is not empty, the rain stays alive
         * after its duration runs out.
         */
        private final List<Pending> pending = new ArrayList<>();
        private int ticksLeft;
        /**
         * Ticks since the last pulse, so the first pulse comes one full interval after the cast.
         */
        private int sincePulse;

        private Rain(Vec3 center, double radius, int durationTicks, ManipulationTier tier,
                     @Nullable UUID caster) {
            this.center = center;
            this.radius = radius;
            this.ticksLeft = durationTicks;
            this.tier = tier;
            this.caster = caster;
        }

        @Override
        public boolean tick(ServerLevel world) {
            MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
            long now = world.getGameTime();

            // Pulses happen only while duration remains. Math.max(1, ...) makes an interval of
            // zero or less pulse every tick. Example: with rainPulseTicks 20, the pulse fires on
            // the 20th tick and then every 20 ticks after that.
            if (ticksLeft > 0 && ++sincePulse >= Math.max(1, cfg.rainPulseTicks)) {
                sincePulse = 0;
                grow(world, cfg, now);
            }

            // ticksLeft keeps falling below zero after the duration ends, which still reads as
            // expired.
            ticksLeft--;
            drop(world, cfg, now);
            // The storm ends only when its time is up and every pending spike has been handled.
            return ticksLeft > 0 || !pending.isEmpty();
        }

        private void grow(ServerLevel world, MoManaConfig.Dripstone cfg, long now) {
            // Example: radius 6 with spikesPerPulsePerBlock 0.5 gives 3 spikes, capped at
            // maxSpikesPerPulse and never fewer than 1.
            int count = Math.max(1, Math.min(cfg.maxSpikesPerPulse,
                    (int) (radius * cfg.spikesPerPulsePerBlock)));
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            // The batch lasts 40 ticks past spikeFormTicks, so a spike should still stand when its
            // drop time comes.
            ConjuredStructureManager.Structure batch = manager.newStructure(world, caster,
                    ManaManipulations.CONDENSE.id(), cfg.spikeFormTicks + 40);
            BlockState state = spike(tier, true);
            for (int i = 0; i < count; i++) {
                double angle = world.random.nextDouble() * Math.PI * 2;
                // The square root spreads points evenly over the disc's area; a plain uniform
                // distance would crowd them toward the center.
                double distance = Math.sqrt(world.random.nextDouble()) * radius;
                BlockPos column = BlockPos.containing(center.x + Math.cos(angle) * distance, center.y,
                        center.z + Math.sin(angle) * distance);
                // The ceiling is searched upward from the cast height in each sampled column.
                // Columns with no ceiling are skipped.
                BlockPos ceiling = CeilingSurvey.ceilingAbove(world, column, cfg.ceilingScanHeight);
                if (ceiling == null) {
                    continue;
                }
                BlockPos at = ceiling.below();
                // The spot right under the ceiling must be replaceable, such as air, or no spike
                // is hung there.
                if (!world.getBlockState(at).canBeReplaced()) {
                    continue;
                }
                // Only spikes that were actually placed get a drop time and particles.
                if (manager.place(world, batch, at, state)) {
                    pending.add(new Pending(at, now + cfg.spikeFormTicks));
                    world.sendParticles(
                            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                            at.getX() + 0.5, at.getY() + 0.1, at.getZ() + 0.5,
                            6, 0.2, 0.1, 0.2, 0.01);
                }
            }
            // The batch is committed after the loop even if no spike was placed.
            manager.commit(world, batch);
        }

        private void drop(ServerLevel world, MoManaConfig.Dripstone cfg, long now) {
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending spike = it.next();
                // Spikes that are not ripe yet stay in the list for a later tick.
                if (now < spike.dropAt()) {
                    continue;
                }
                // The entry is removed before the block check, so a spike that has vanished is
                // never checked again.
                it.remove();
                if (!(world.getBlockState(spike.pos()).getBlock() instanceof ConjuredDripstoneBlock)) {
                    continue; // mined or expired before it could drop
                }
                // fall turns the placed block into a falling entity carrying its current state.
                FallingBlockEntity falling = FallingBlockEntity.fall(world, spike.pos(),
                        world.getBlockState(spike.pos()));
                // Damage grows with each block fallen and is capped at maxFallDamage.
                falling.setHurtsEntities((float) cfg.fallDamagePerBlock, (int) cfg.maxFallDamage);
                // Both flags stop the landed spike from dropping as an item.
                falling.dropItem = false;
                falling.disableDrop();
                world.playSound(null, spike.pos(), SoundEvents.POINTED_DRIPSTONE_BREAK,
                        SoundSource.BLOCKS, 0.7F, 0.9F + world.random.nextFloat() * 0.2F);
            }
        }
    }

    private static final class Wave implements Storm {
        private final Vec3 center;
        private final double radius;
        private final ManipulationTier tier;
        @Nullable
        private final UUID caster;
        /**
         * Current ring radius in blocks. It starts at 0, so the first ring raised is ring 1.
         */
        private int ring;
        private int sinceRing;

        private Wave(Vec3 center, double radius, ManipulationTier tier, @Nullable UUID caster) {
            this.center = center;
            this.radius = radius;
            this.tier = tier;
            this.caster = caster;
        }

        @Override
        public boolean tick(ServerLevel world) {
            MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
            // Waits waitRingIntervalTicks between rings; Math.max(1, ...) keeps the wait at least
            // one tick.
            if (++sinceRing < Math.max(1, cfg.waveRingIntervalTicks)) {
                return true;
            }
            sinceRing = 0;
            ring++;
            // ring is compared against the fractional radius. Radius 5.5 raises rings 1 to 5 and
            // ends at the sixth interval.
            if (ring > radius) {
                return false; // the timed batch dissolves on its own
            }
            raise(world, cfg);
            return true;
        }

        private void raise(ServerLevel world, MoManaConfig.Dripstone cfg) {
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            ConjuredStructureManager.Structure ringStructure = manager.newStructure(world, caster,
                    ManaManipulations.CONDENSE.id(), cfg.waveSpikeLifetimeTicks);
            BlockState state = spike(tier, false);
            BlockPos origin = BlockPos.containing(center);
            boolean any = false;
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // only the ring's shell, one block thick, so the sweep reads as a wavefront
                    double distance = Math.sqrt(dx * dx + dz * dz);
                    // Keeps only cells whose distance rounds to ring. Example for ring 2: (2,0) at
                    // 2.0 and (2,1) at 2.24 are kept, while (2,2) at 2.83 falls to ring 3.
                    if (distance < ring - 0.5 || distance >= ring + 0.5) {
                        continue;
                    }
                    // Ground is found column by column, so the ring follows uneven terrain within
                    // GROUND_REACH.
                    BlockPos ground = groundUnder(world, origin.offset(dx, 0, dz));
                    if (ground == null) {
                        continue;
                    }
                    // Only a spike that was actually placed hurts entities at its spot.
                    if (manager.place(world, ringStructure, ground.above(), state)) {
                        any = true;
                        gore(world, cfg, ground.above());
                    }
                }
            }
            manager.commit(world, ringStructure);
            // At most one sound plays per ring, at the center, and only if some spike went up.
            if (any) {
                world.playSound(null, origin, SoundEvents.POINTED_DRIPSTONE_PLACE, SoundSource.BLOCKS,
                        0.6F, 0.6F + world.random.nextFloat() * 0.2F);
            }
        }

        private void gore(ServerLevel world, MoManaConfig.Dripstone cfg, BlockPos at) {
            // The spike's block is widened by 0.1 on each side and 0.6 up and down, so entities
            // standing on top or just below are caught.
            AABB box = new AABB(at).inflate(0.1, 0.6, 0.1);
            // Tier III deals 1.8 times the configured wave damage.
            double damage = cfg.waveDamage * (tier == ManipulationTier.III ? 1.8 : 1.0);
            List<Entity> impaled = world.getEntities(null, box, e -> e instanceof LivingEntity);
            for (Entity entity : impaled) {
                // With no caster, every living entity in the box is hit.
                if (caster != null && caster.equals(entity.getUUID())) {
                    continue;
                }
                SpellEffects.damage(entity, ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), damage);
                entity.push(0.0, cfg.waveLift, 0.0);
                // Marks the entity so the velocity change from push is sent to clients.
                entity.hurtMarked = true;
            }
        }
    }

    // -- helpers ------------------------------------------------------------------------------

    private static BlockState spike(ManipulationTier tier, boolean hanging) {
        // TIER is numbered from 1 (I→1, II→2, III→3). Rain spikes hang and wave spikes stand
        // upright.
        return ModBlocks.DRIPSTONE.get().defaultBlockState()
                .setValue(ConjuredDripstoneBlock.HANGING, hanging)
                .setValue(ConjuredDripstoneBlock.TIER, tier.ordinal() + 1);
    }

    /** The ground a ring spike can erect from: solid top with free space above, within reach below. */
    @Nullable
    private static BlockPos groundUnder(ServerLevel world, BlockPos from) {
        BlockPos.MutableBlockPos cursor = from.mutable();
        // Scans from the top down, so the highest block that qualifies wins. isRedstoneConductor
        // serves as the solid-block test.
        for (int dy = 1; dy >= -GROUND_REACH; dy--) {
            cursor.set(from.getX(), from.getY() + dy, from.getZ());
            // Positions outside the build height are skipped rather than read.
            if (world.isOutsideBuildHeight(cursor) || !world.getBlockState(cursor).isRedstoneConductor(world, cursor)) {
                continue;
            }
            if (world.getBlockState(cursor.above()).canBeReplaced()) {
                return cursor.immutable();
            }
        }
        return null;
    }
}
