/*
 * Describes one particle emission as an immutable record: the particle, a geometric shape, whether
 * it lies flat or around a look direction, and numbers for size, speed and spread. Batches are
 * made through Builder, whose setters clamp values into their allowed ranges before build copies
 * them into the record, and ParticleBatchRenderer reads the fields when it emits.
 */
package dev.solbevan.mo_mana.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** A vanilla-particle burst or stream with a few deterministic geometric emitters. */
public record ParticleBatch(ParticleOptions particle, Shape shape, Alignment alignment, int count,
		double extent, double height, double speed, double speedVariance, double verticalOffset,
		double turns, double jitter, int arms, boolean invert) {

	public enum Shape { POINT, RING, DISC, SPHERE, DISC_BURST, SPHERE_BURST, PILLAR, PIPE, HELIX, STAR, CONE, LINE }
	public enum Alignment { HORIZONTAL, LOOK }

	public static Builder of(ParticleOptions particle, Shape shape) { return new Builder(particle, shape); }

	public static final class Builder {
		private final ParticleOptions particle;
		private final Shape shape;
		private Alignment alignment = Alignment.HORIZONTAL;
		private int count = 1;
		private double extent;
		private double height;
		private double speed;
		private double speedVariance;
		private double verticalOffset;
		/**
		 * HELIX defaults to one full revolution; turns is not clamped, so a negative value winds
		 * the other way.
		 */
		private double turns = 1.0;
		private double jitter;
		private int arms = 6;
		private boolean invert;

		private Builder(ParticleOptions particle, Shape shape) {
			this.particle = particle;
			this.shape = shape;
		}

		public Builder alignment(Alignment value) { alignment = value; return this; }
		/**
		 * At least one particle, so the renderer's t and angle always have something to place.
		 */
		public Builder count(int value) { count = Math.max(1, value); return this; }
		public Builder extent(double value) { extent = Math.max(0.0, value); return this; }
		public Builder height(double value) { height = Math.max(0.0, value); return this; }
		public Builder speed(double value) { speed = Math.max(0.0, value); return this; }
		public Builder speedVariance(double value) { speedVariance = Math.max(0.0, value); return this; }

		/** Sets speed average and variance from an inclusive minimum/maximum range. */
		public Builder speedRange(double minimum, double maximum) {
			// Example: speedRange(0.3, 0.1) orders the bounds to low 0.1 and high 0.3, giving
			// speed 0.2 and variance 0.1, so the renderer's speed plus or minus variance spans
			// exactly 0.1 to 0.3; a negative minimum is raised to zero first.
			double low = Math.max(0.0, Math.min(minimum, maximum));
			double high = Math.max(low, Math.max(minimum, maximum));
			speed = (low + high) * 0.5;
			speedVariance = (high - low) * 0.5;
			return this;
		}

		public Builder verticalOffset(double value) { verticalOffset = value; return this; }
		public Builder turns(double value) { turns = value; return this; }
		public Builder jitter(double value) { jitter = Math.max(0.0, value); return this; }
		/**
		 * At least three arms, so a STAR always has six or more vertices.
		 */
		public Builder arms(int value) { arms = Math.max(3, value); return this; }
		public Builder invert() { invert = true; return this; }
		public ParticleBatch build() {
			return new ParticleBatch(particle, shape, alignment, count, extent, height, speed,
					speedVariance, verticalOffset, turns, jitter, arms, invert);
		}
	}
}
