/*
 * Sends one particle-pattern packet for a spell impact to nearby players and the caster. The
 * payload carries the manipulation and form ids, the tier ordinal, origin, a unit direction,
 * clamped radius and power, and a random seed.
 */
package dev.solbevan.mo_mana.spell;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class SpellParticleEffects {
    /**
     * Players within this range of the impact receive the particle pattern.
     */
    private static final double TRACKING_RANGE = 96.0;

    private SpellParticleEffects() {
    }

    public static void impact(SpellContext context, Vec3 origin, double radius, double power) {
        // A near-zero aim direction is replaced with straight up, so normalising never divides by
        // zero.
        Vec3 direction = context.direction().lengthSqr() < 1.0e-6 ? new Vec3(0.0, 1.0, 0.0) : context.direction().normalize();
        // Radius is floored at 0.25 and power at 0.1; one seed is built once and shared by every
        // receiver.
        SpellParticlePatternS2CPayload payload = new SpellParticlePatternS2CPayload(
                context.composition().manipulation().id(),
                context.composition().form().id(),
                (byte) context.composition().tier().ordinal(),
                origin,
                direction,
                (float) Math.max(0.25, radius),
                (float) Math.max(0.1, power),
                context.world().random.nextLong());

        // The caster always receives the pattern, even when out of range.
        boolean casterIncluded = false;
        for (ServerPlayer watcher : Watchers.around(context.world(), origin, TRACKING_RANGE)) {
            NetworkManager.sendToPlayer(watcher, payload);
            // Reference comparison marks the caster as already served, so the send after the loop
            // never duplicates the packet.
            if (watcher == context.caster()) {
                casterIncluded = true;
            }
        }
        // A caster beyond 96 blocks from the impact still gets exactly one copy.
        if (!casterIncluded) {
            NetworkManager.sendToPlayer(context.caster(), payload);
        }
    }
}
