/*
 * Plays spell sounds at a world position on the server. Volume and pitch come from the spell's
 * tier, so stronger tiers sound louder and deeper, and every play gets a small random pitch
 * variation.
 */
package dev.solbevan.mo_mana.sound;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class SpellSounds {
    private SpellSounds() {
    }

    private static float volume(ManipulationTier tier) {
        // Exhaustive switch without a default: a new tier constant will not compile until it gets
        // a value here.
        return switch (tier) {
            case I -> 0.8F;
            case II -> 1.1F;
            case III -> 1.5F;
        };
    }

    private static float pitch(ManipulationTier tier) {
        return switch (tier) {
            case I -> 1.1F;
            case II -> 0.95F;
            case III -> 0.82F;
        };
    }

    private static float jitter(ServerLevel world) {
        // Yields a factor in [0.94, 1.06); for example, tier II pitch 0.95 lands between about
        // 0.89 and 1.01.
        return 0.94F + world.random.nextFloat() * 0.12F;
    }

    public static void cast(ServerLevel world, Vec3 at, ManaManipulation manipulation, ManipulationTier tier) {
        play(world, at, manipulation.castSound(), SoundSource.PLAYERS, volume(tier), pitch(tier));
    }

    public static void impact(ServerLevel world, Vec3 at, ManaManipulation manipulation, ManipulationTier tier) {
        play(world, at, manipulation.impactSound(), SoundSource.PLAYERS, volume(tier), pitch(tier));
        // Tier III also gets a rumble at a fixed level on top, still pitch-jittered.
        if (tier == ManipulationTier.III) {
            play(world, at, ModSounds.HEAVY_TAIL, SoundSource.PLAYERS, 1.2F, 0.9F);
        }
    }

    public static void play(ServerLevel world, Vec3 at, SoundEvent sound, ManipulationTier tier, SoundSource category, float additionalVolume) {
        play(world, at, sound, category, volume(tier) * additionalVolume, pitch(tier));
    }

    public static void play(ServerLevel world, Vec3 at, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // A null player excludes nobody, so the caster hears it along with everyone in range.
        world.playSound(null, at.x, at.y, at.z, sound, category, volume, pitch * jitter(world));
    }
}
