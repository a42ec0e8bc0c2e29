/*
 * Maps a spell payload to a ParticlePattern by looking up the manipulation's impact and trail
 * particles, deriving a density from tier and power, then stacking layers: one for the form, one
 * for the manipulation family, an optional repulsion burst, and extra tier rings and spheres. All
 * layers share one builder, so their steps interleave by delay when the player schedules them.
 */
package dev.solbevan.mo_mana.client.particle;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;

import net.minecraft.core.particles.ParticleOptions;

public final class SpellParticlePatterns {
	private SpellParticlePatterns() {}

	public static ParticlePattern create(SpellParticlePatternS2CPayload payload) {
		ManaManipulation manipulation = ManaManipulationRegistry.get(payload.manipulation());
		// An unknown manipulation yields an empty pattern, so nothing is scheduled.
		if (manipulation == null) return ParticlePattern.builder().build();
		ParticleOptions primary = manipulation.impactParticle();
		ParticleOptions accent = manipulation.trailParticle();
		int tier = Math.max(0, Math.min(2, payload.tier()));
		double radius = Math.max(0.5, payload.radius());
		// Tier is clamped to 0..2 and radius to at least 0.5; e.g. tier 1 with power 2 gives 14 +
		// 6 + ceil(4) = 24 particles per base batch, and power above 5 adds nothing more.
		int density = Math.min(42, 14 + tier * 6 + (int) Math.ceil(Math.min(5.0, payload.power()) * 2.0));
		ParticlePattern.Builder pattern = ParticlePattern.builder();
		addFormPattern(pattern, payload.form().getPath(), primary, accent, density, radius, tier);
		// Repulsion is layered over ordinary family textures, never substituted for them.
		addFamilyPattern(pattern, payload.manipulation().getPath(), primary, accent, density, radius, tier);
		addRepulsionPattern(pattern, payload.form().getPath(), payload.manipulation().getPath(),
				primary, accent, density, radius, tier);
		// Tier 1 and up adds an accent ring at tick 2; tier 2 also adds a denser primary sphere at
		// tick 4.
		if (tier >= 1) pattern.at(2, ParticleBatch.of(accent, ParticleBatch.Shape.RING)
				.count(density).extent(radius * 0.82).speed(0.035).jitter(0.025).build());
		if (tier >= 2) pattern.at(4, ParticleBatch.of(primary, ParticleBatch.Shape.SPHERE)
				.count(density + 10).extent(radius * 0.22).speed(0.14).speedVariance(0.04).build());
		return pattern.build();
	}

	private static void addFormPattern(ParticlePattern.Builder pattern, String form,
			ParticleOptions primary, ParticleOptions accent, int density, double radius, int tier) {
		// Forms are matched on the identifier path only; any other form falls back to a single
		// small primary sphere.
		switch (form) {
			case "summon" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.HELIX).count(density + 8)
						.extent(0.45 + tier * 0.12).height(1.7 + tier * 0.35).turns(1.5 + tier * 0.5).speed(0.025).build());
				pattern.at(1, ParticleBatch.of(primary, ParticleBatch.Shape.RING).count(density)
						.extent(Math.max(0.8, radius)).speed(0.045).build());
			}
			case "projectile" -> {
				pattern.at(0, ParticleBatch.of(primary, ParticleBatch.Shape.SPHERE).count(density + 6)
						.extent(radius * 0.18).speed(0.18 + tier * 0.035).speedVariance(0.05).build());
				pattern.at(1, ParticleBatch.of(accent, ParticleBatch.Shape.RING).count(density)
						.extent(radius * 0.70).speed(0.07).build());
			}
			case "nova" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.RING).count(density)
						.extent(radius * 0.3).speed(0.08).build());
				pattern.at(2, ParticleBatch.of(primary, ParticleBatch.Shape.RING).count(density + 8)
						.extent(radius * 0.62).speed(0.09).build());
				pattern.at(4, ParticleBatch.of(accent, ParticleBatch.Shape.RING).count(density + 14)
						.extent(radius).speed(0.11).build());
			}
			case "blast" -> {
				// The inverted pillar sends particles downward through a column up to 8 high,
				// while the ring and disc at ticks 1 and 2 spread out at the origin height.
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.PILLAR).count(density + 12)
						.extent(Math.max(0.25, radius * 0.2)).height(Math.min(8.0, 4.5 + radius))
						.speed(0.12).speedVariance(0.04).invert().build());
				pattern.at(1, ParticleBatch.of(primary, ParticleBatch.Shape.RING).count(density + 8)
						.extent(radius).speed(0.1).build());
				pattern.at(2, ParticleBatch.of(primary, ParticleBatch.Shape.DISC).count(density)
						.extent(radius * 0.8).speed(0.045).jitter(0.04).build());
			}
			default -> pattern.at(0, ParticleBatch.of(primary, ParticleBatch.Shape.SPHERE)
					.count(density).extent(radius * 0.2).speed(0.1).build());
		}
	}

	private static void addFamilyPattern(ParticlePattern.Builder pattern, String family,
			ParticleOptions primary, ParticleOptions accent, int density, double radius, int tier) {
		// Families are matched on the manipulation's identifier path; families not listed add no
		// layer.
		switch (family) {
			case "ignite" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.PIPE).count(density)
						.extent(radius * 0.38).height(0.8 + tier * 0.35).speed(0.09).speedVariance(0.025).build());
				pattern.at(3, ParticleBatch.of(primary, ParticleBatch.Shape.RING).count(density)
						.extent(radius * 0.72).speed(0.025).verticalOffset(0.15).build());
			}
			case "extract" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.STAR).count(density + 12)
						.extent(radius * 0.85).arms(6).speed(0.035).build());
				pattern.at(3, ParticleBatch.of(primary, ParticleBatch.Shape.SPHERE).count(density)
						.extent(radius * 0.65).speed(0.045).invert().build());
			}
			case "destabilize" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.STAR).count(density + 14)
						.extent(radius).arms(7).speed(0.16).speedVariance(0.08).jitter(0.08).build());
				// POINT ignores extent, so these particles start at the origin and fly off in
				// random directions.
				pattern.at(2, ParticleBatch.of(primary, ParticleBatch.Shape.POINT).count(density)
						.speed(0.24).speedVariance(0.10).build());
			}
			case "liquefy" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.PILLAR).count(density + 10)
						.extent(radius * 0.45).height(radius * 0.35).speed(0.16).speedVariance(0.05).build());
				pattern.at(3, ParticleBatch.of(primary, ParticleBatch.Shape.PIPE).count(density)
						.extent(radius * 0.75).height(0.8 + tier * 0.30).speed(0.06).invert().build());
			}
			case "condense" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.RING).count(density + 8)
						.extent(radius).speed(0.12).invert().jitter(0.04).build());
				pattern.at(2, ParticleBatch.of(primary, ParticleBatch.Shape.STAR).count(density + 8)
						.extent(radius * 0.65).arms(4).speed(0.055).build());
			}
			case "mobilize" -> {
				pattern.at(0, ParticleBatch.of(accent, ParticleBatch.Shape.HELIX).count(density + 14)
						.extent(radius * 0.5).height(1.2 + radius * 0.3).turns(2.0 + tier * 0.65).speed(0.11).build());
				pattern.at(3, ParticleBatch.of(primary, ParticleBatch.Shape.RING).count(density + 10)
						.extent(radius).speed(0.16).build());
			}
			case "project" -> {
				// The first ring uses LOOK alignment so it faces the cast direction; a flat ring
				// of the same size follows a tick later.
				pattern.at(0, ParticleBatch.of(primary, ParticleBatch.Shape.RING).alignment(ParticleBatch.Alignment.LOOK)
						.count(density + 8).extent(radius * 0.72).speed(0.045).build());
				pattern.at(1, ParticleBatch.of(accent, ParticleBatch.Shape.RING).count(density + 8)
						.extent(radius * 0.72).speed(0.045).build());
				pattern.at(3, ParticleBatch.of(primary, ParticleBatch.Shape.SPHERE).count(density)
						.extent(radius * 0.48).speed(0.07).build());
			}
			default -> {}
		}
	}

	private static void addRepulsionPattern(ParticlePattern.Builder pattern, String form, String family,
			ParticleOptions primary, ParticleOptions accent, int density, double radius, int tier) {
		// Repulsion is added for every nova, tier-2 ignite nova, blast or projectile, tier-2
		// project blast or projectile, tier-2 mobilize nova or blast, and tier-1 destabilize
		// blast; anything else returns without adding steps.
		boolean nova = form.equals("nova");
		boolean trueExplosion = tier == 2 && ((family.equals("ignite")
				&& (form.equals("nova") || form.equals("blast") || form.equals("projectile")))
				|| (family.equals("project") && (form.equals("blast") || form.equals("projectile"))));
		boolean sphericalRepulsion = family.equals("mobilize") && tier == 2
				&& (form.equals("nova") || form.equals("blast"));
		boolean thunderBurst = family.equals("destabilize") && tier == 1 && form.equals("blast");
		if (!nova && !trueExplosion && !sphericalRepulsion && !thunderBurst) return;

		// && binds tighter than ||, so a nova becomes spherical only for ignite, destabilize,
		// mobilize or project; other novas burst flat as a disc.
		boolean sphere = trueExplosion || sphericalRepulsion || thunderBurst || nova && (
				family.equals("ignite") || family.equals("destabilize")
						|| family.equals("mobilize") || family.equals("project"));
		ParticleBatch.Shape shape = sphere ? ParticleBatch.Shape.SPHERE_BURST : ParticleBatch.Shape.DISC_BURST;
		// E.g. radius 4 at tier 2 gives 0.13 + 0.1 + 0.07 = 0.30, under the 0.34 cap; the primary
		// burst then averages 0.156 with variance 0.144.
		double maximumSpeed = Math.min(0.34, 0.13 + radius * 0.025 + tier * 0.035);
		// Twice the density plus ten per tier, capped at 96; the accent follow-up uses half of
		// that but never fewer than 18.
		int count = Math.min(96, density * 2 + tier * 10);
		pattern.at(0, ParticleBatch.of(primary, shape)
				.count(count)
				.speedRange(0.012, maximumSpeed)
				.verticalOffset(sphere ? 0.45 : 0.16)
				.jitter(0.025)
				.build());
		pattern.at(1, ParticleBatch.of(accent, shape)
				.count(Math.max(18, count / 2))
				.speedRange(0.025, maximumSpeed * 0.78)
				.verticalOffset(sphere ? 0.45 : 0.16)
				.build());
	}
}
