package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Pairings of a ground effect with a manipulation that strengthen the manipulation when it is
 * used on that ground. Each synergy names the manipulation path, the ground it needs, its cue
 * and its configured multiplier.
 */
public enum GroundSynergy {
    /** Destabilize on wet ground. */
    CONDUCTION("destabilize", GroundEffectType::isWater,
            () -> ParticleTypes.ELECTRIC_SPARK, () -> SoundEvents.LIGHTNING_BOLT_IMPACT, 0.7F, 1.6F) {
        @Override
        public double multiplier() {
            return MoManaConfig.get().groundEffects.wetDestabilizeMultiplier;
        }
    },

    /** Mobilize on frozen ground. */
    SHATTER("mobilize", ground -> ground == GroundEffectType.FROZEN,
            () -> ParticleTypes.SNOWFLAKE, () -> SoundEvents.GLASS_BREAK, 0.9F, 0.8F) {
        @Override
        public double multiplier() {
            return MoManaConfig.get().groundEffects.frozenSlamMultiplier;
        }
    },

    /** Mobilize on burning ground. */
    FANNED("mobilize", ground -> ground == GroundEffectType.BURNING,
            () -> ParticleTypes.FLAME, () -> SoundEvents.FIRECHARGE_USE, 1.0F, 0.8F) {
        @Override
        public double multiplier() {
            return MoManaConfig.get().groundEffects.burningFanMultiplier;
        }
    };

    /** Per player, the game tick each synergy was last announced to them, indexed by ordinal. */
    private static final Map<UUID, long[]> LAST_ANNOUNCED = new ConcurrentHashMap<>();
    /** One second. A caster can trigger the same synergy many times in a row; the line should say it once. */
    private static final int ANNOUNCE_INTERVAL_TICKS = 20;

    private final String manipulationPath;
    private final Predicate<GroundEffectType> ground;
    private final Supplier<ParticleOptions> particle;
    private final Supplier<SoundEvent> sound;
    private final float volume;
    private final float pitch;

    GroundSynergy(String manipulationPath, Predicate<GroundEffectType> ground,
                  Supplier<ParticleOptions> particle, Supplier<SoundEvent> sound,
                  float volume, float pitch) {
        this.manipulationPath = manipulationPath;
        this.ground = ground;
        this.particle = particle;
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** The configured multiplier for this synergy. */
    public abstract double multiplier();

    /** What the caster is told when the synergy answers. */
    public Component displayName() {
        return Component.translatable("synergy.mo_mana." + name().toLowerCase(Locale.ROOT));
    }

    /** The pairing, if these two answer each other. */
    @Nullable
    public static GroundSynergy between(@Nullable GroundEffectType ground, @Nullable ManaManipulation manipulation) {
        // Synergies are off as a whole when ground effects are disabled in the config, so callers
        // get null rather than a multiplier.
        if (ground == null || manipulation == null || !MoManaConfig.get().groundEffects.enabled) {
            return null;
        }
        String path = manipulation.id().getPath();
        for (GroundSynergy synergy : values()) {
            // The first match in declaration order wins; SHATTER and FANNED share the path
            // "mobilize" but need different grounds, so at most one of them can match.
            if (synergy.manipulationPath.equals(path) && synergy.ground.test(ground)) {
                return synergy;
            }
        }
        return null;
    }

    /** The pairing for using {@code manipulation} on the ground under {@code target}. */
    @Nullable
    public static GroundSynergy under(@Nullable Entity target, @Nullable ManaManipulation manipulation) {
        return target == null ? null : between(GroundEffects.under(target), manipulation);
    }

    /** The synergy's multiplier under {@code target}, never below 1.0, or 1.0 where there is none. */
    public static double multiplierUnder(@Nullable Entity target, @Nullable ManaManipulation manipulation) {
        GroundSynergy synergy = under(target, manipulation);
        // A configured multiplier below 1.0 is raised to 1.0, so a synergy can never weaken the
        // manipulation.
        return synergy == null ? 1.0 : Math.max(1.0, synergy.multiplier());
    }

    /** Particles and sound at the spot, for everyone nearby. */
    public void cue(ServerLevel world, Vec3 at) {
        world.sendParticles(particle.get(), at.x, at.y + 0.4, at.z, 18, 0.45, 0.35, 0.45, 0.06);
        world.playSound(null, at.x, at.y, at.z, sound.get(), SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Tells the caster the synergy answered, at most once per interval for each synergy.
     */
    public void announce(@Nullable ServerPlayer caster) {
        if (caster == null || !MoManaConfig.get().groundEffects.announceSynergies) {
            return;
        }
        long now = caster.level().getGameTime();
        // The array is sized to the number of synergies and indexed by ordinal, so reordering or
        // adding constants changes which slot each one uses.
        long[] state = LAST_ANNOUNCED.computeIfAbsent(caster.getUUID(), id -> new long[values().length]);
        // Zero marks a synergy never announced, so the first announce always goes through even
        // when the game time is below the interval. An announce at game tick 0 itself leaves the
        // slot at 0, so the next call also passes.
        if (state[ordinal()] == 0L || now - state[ordinal()] >= ANNOUNCE_INTERVAL_TICKS) {
            state[ordinal()] = now;
            // The true flag sends the message to the action bar instead of chat.
            caster.displayClientMessage(displayName().copy().withStyle(ChatFormatting.AQUA), true);
        }
    }

    /**
     * Plays the cue for everyone nearby on every call, while the caster's message stays rate
     * limited.
     */
    public void announce(ServerLevel world, Vec3 at, @Nullable ServerPlayer caster) {
        cue(world, at);
        announce(caster);
    }

    /** Drops the player's announce history. */
    public static void forget(UUID player) {
        // Without this the map keeps one entry per player who ever triggered a synergy.
        LAST_ANNOUNCED.remove(player);
    }
}
