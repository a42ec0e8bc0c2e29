/*
 * Turns a ParticleBatch into client particles: emit builds an orientation basis, asks sample for a
 * position and direction per index according to the shape, adds offset and jitter, and scales the
 * direction to a randomised speed. Every random draw comes from one Random seeded by the caller,
 * so the same batch and seed reproduce the same emission.
 */
package dev.solbevan.mo_mana.client.particle;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public final class ParticleBatchRenderer {
	private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

	private ParticleBatchRenderer() {}

	public static void emit(ClientLevel world, Vec3 origin, Vec3 forward, ParticleBatch batch, long seed) {
		Random random = new Random(seed);
		Basis basis = Basis.of(forward, batch.alignment());
		for (int i = 0; i < batch.count(); i++) {
			// t runs evenly from 0 to 1, e.g. count 5 gives 0, 0.25, 0.5, 0.75, 1; a single
			// particle sits at the midpoint 0.5.
			double t = batch.count() == 1 ? 0.5 : i / (double) (batch.count() - 1);
			Sample sample = sample(batch, basis, random, i, t);
			Vec3 position = origin.add(0.0, batch.verticalOffset(), 0.0).add(sample.position());
			if (batch.jitter() > 0.0) position = position.add(
					signed(random) * batch.jitter(),
					signed(random) * batch.jitter(),
					signed(random) * batch.jitter()
			);
			// Speed is drawn uniformly within speed plus or minus variance and floored at zero, so
			// randomness never reverses a particle.
			double velocityScale = Math.max(0.0, batch.speed() + signed(random) * batch.speedVariance());
			// Shapes with a zero direction get no velocity instead of normalising a zero vector.
			Vec3 velocity = sample.direction().lengthSqr() < 1.0E-8
					? Vec3.ZERO : sample.direction().normalize().scale(velocityScale);
			if (batch.invert()) velocity = velocity.reverse();
			world.addParticle(batch.particle(), true, position.x, position.y, position.z,
					velocity.x, velocity.y, velocity.z);
		}
	}

	private static Sample sample(ParticleBatch batch, Basis basis, Random random, int index, double t) {
		// Unlike t, the angle never reaches a full turn: count 4 gives 0, 90, 180 and 270 degrees,
		// so a ring has no doubled point.
		double angle = Math.PI * 2.0 * index / Math.max(1, batch.count());
		Vec3 radial = basis.radial(angle);
		return switch (batch.shape()) {
			case POINT -> new Sample(Vec3.ZERO, randomUnit(random));
			case RING -> new Sample(radial.scale(batch.extent()), radial);
			case DISC -> {
				double a = random.nextDouble() * Math.PI * 2.0;
				Vec3 r = basis.radial(a);
				// Square-rooting the radius fraction spreads points evenly over the disc area
				// instead of bunching them at the centre.
				yield new Sample(r.scale(batch.extent() * Math.sqrt(random.nextDouble())), r);
			}
			case SPHERE -> {
				Vec3 direction = fibonacciSphere(index, batch.count());
				yield new Sample(direction.scale(batch.extent()), direction);
			}
			case DISC_BURST -> new Sample(Vec3.ZERO, radial);
			case SPHERE_BURST -> new Sample(Vec3.ZERO, fibonacciSphere(index, batch.count()));
			case PILLAR -> {
				double a = random.nextDouble() * Math.PI * 2.0;
				Vec3 r = new Vec3(Math.cos(a), 0.0, Math.sin(a));
				yield new Sample(r.scale(batch.extent() * Math.sqrt(random.nextDouble()))
						.add(0.0, random.nextDouble() * batch.height(), 0.0), UP);
			}
			case PIPE -> new Sample(new Vec3(Math.cos(angle) * batch.extent(), t * batch.height(), Math.sin(angle) * batch.extent()), UP);
			case HELIX -> {
				double a = Math.PI * 2.0 * batch.turns() * t;
				Vec3 r = new Vec3(Math.cos(a), 0.0, Math.sin(a));
				Vec3 tangent = new Vec3(-Math.sin(a), 0.35, Math.cos(a));
				yield new Sample(r.scale(batch.extent()).add(0.0, t * batch.height(), 0.0), tangent);
			}
			case STAR -> star(batch, index, t);
			case CONE -> {
				double spread = batch.extent() * Math.sqrt(random.nextDouble());
				// Tilting the axis by a random radial of length up to extent gives directions
				// inside a cone whose half-angle has tangent extent.
				Vec3 direction = basis.axis().add(basis.radial(random.nextDouble() * Math.PI * 2.0).scale(spread)).normalize();
				yield new Sample(Vec3.ZERO, direction);
			}
			case LINE -> new Sample(basis.axis().scale(batch.extent() * t), basis.axis());
		};
	}

	private static Sample star(ParticleBatch batch, int index, double t) {
		int vertices = batch.arms() * 2;
		// t walks the closed outline of alternating outer and inner vertices: 6 arms give 12
		// vertices, t 0.5 lands on vertex 6, and t 1 is clamped to edge 11 with along 1, reaching
		// vertex 0 again.
		double edgePosition = t * vertices;
		int edge = Math.min(vertices - 1, (int) edgePosition);
		double along = edgePosition - edge;
		Vec3 a = starVertex(edge, vertices, batch.extent());
		Vec3 b = starVertex((edge + 1) % vertices, vertices, batch.extent());
		Vec3 position = a.lerp(b, along);
		return new Sample(position, position.lengthSqr() < 1.0E-8 ? UP : position.normalize());
	}

	private static Vec3 starVertex(int index, int vertices, double extent) {
		double angle = -Math.PI / 2.0 + Math.PI * 2.0 * index / vertices;
		double radius = index % 2 == 0 ? extent : extent * 0.42;
		return new Vec3(Math.cos(angle) * radius, 0.04, Math.sin(angle) * radius);
	}

	private static Vec3 fibonacciSphere(int index, int count) {
		// Heights step evenly from near the top to near the bottom while the angle advances by the
		// golden angle, spreading points evenly over the sphere.
		double y = 1.0 - ((index + 0.5) * 2.0 / Math.max(1, count));
		double radius = Math.sqrt(Math.max(0.0, 1.0 - y * y));
		double angle = index * Math.PI * (3.0 - Math.sqrt(5.0));
		return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
	}

	private static Vec3 randomUnit(Random random) {
		// Rejection sampling inside the unit ball avoids the cube's corner bias, and very short
		// vectors are rejected so normalising stays stable.
		Vec3 value; do value = new Vec3(signed(random), signed(random), signed(random));
		while (value.lengthSqr() < 1.0E-6 || value.lengthSqr() > 1.0);
		return value.normalize();
	}

	private static double signed(Random random) { return random.nextDouble() * 2.0 - 1.0; }

	private record Sample(Vec3 position, Vec3 direction) {}

	private record Basis(Vec3 right, Vec3 up, Vec3 axis) {
		static Basis of(Vec3 forward, ParticleBatch.Alignment alignment) {
			if (alignment == ParticleBatch.Alignment.HORIZONTAL) return new Basis(new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 0.0, 1.0), UP);
			Vec3 axis = forward.lengthSqr() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : forward.normalize();
			// For a nearly vertical look direction, crossing with UP would give a near-zero
			// vector, so the x axis is used as reference instead.
			Vec3 reference = Math.abs(axis.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : UP;
			Vec3 right = axis.cross(reference).normalize();
			Vec3 up = right.cross(axis).normalize();
			return new Basis(right, up, axis);
		}

		Vec3 radial(double angle) { return right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle))); }
	}
}
