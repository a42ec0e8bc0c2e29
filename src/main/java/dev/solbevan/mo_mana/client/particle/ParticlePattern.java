/*
 * Holds an ordered, unmodifiable list of steps, each pairing a batch with a delay in ticks; the
 * builder appends in call order and clamps negative delays to zero.
 */
package dev.solbevan.mo_mana.client.particle;

import java.util.ArrayList;
import java.util.List;

/** A timed composition of particle batches. */
public record ParticlePattern(List<Step> steps) {

	public record Step(int delayTicks, ParticleBatch batch) {}

	public static Builder builder() { return new Builder(); }

	public static final class Builder {
		private final List<Step> steps = new ArrayList<>();
		public Builder at(int delayTicks, ParticleBatch batch) {
			steps.add(new Step(Math.max(0, delayTicks), batch));
			return this;
		}
		public ParticlePattern build() { return new ParticlePattern(List.copyOf(steps)); }
	}
}
