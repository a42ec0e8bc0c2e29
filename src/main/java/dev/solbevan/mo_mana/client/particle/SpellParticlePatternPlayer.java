/*
 * Queues the steps of a received spell pattern in one shared static list and emits each once the
 * client's game time reaches its scheduled tick. accept fills the list and tick drains it; entries
 * belonging to a different level, or any entry when no level is loaded, are dropped without
 * emitting.
 */
package dev.solbevan.mo_mana.client.particle;

import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public final class SpellParticlePatternPlayer {
	private static final List<PendingBatch> PENDING = new ArrayList<>();

	private SpellParticlePatternPlayer() {}

	public static void accept(Minecraft client, SpellParticlePatternS2CPayload payload) {
		ClientLevel world = client.level;
		if (world == null) return;
		ParticlePattern pattern = SpellParticlePatterns.create(payload);
		long now = world.getGameTime();
		int index = 0;
		for (ParticlePattern.Step step : pattern.steps()) {
			// Each step gets its own seed from the payload seed plus its 1-based index times a
			// fixed multiplier, so steps differ from each other while the same payload reproduces
			// the same particles.
			PENDING.add(new PendingBatch(world, now + step.delayTicks(), payload.origin(),
					payload.direction(), step.batch(), payload.seed() + (++index * -7046029254386353131L)));
		}
	}

	public static void tick(Minecraft client) {
		ClientLevel current = client.level;
		if (current == null) { PENDING.clear(); return; }
		Iterator<PendingBatch> iterator = PENDING.iterator();
		while (iterator.hasNext()) {
			PendingBatch pending = iterator.next();
			if (pending.world() != current) { iterator.remove(); continue; }
			if (current.getGameTime() >= pending.atTick()) {
				ParticleBatchRenderer.emit(current, pending.origin(), pending.direction(), pending.batch(), pending.seed());
				iterator.remove();
			}
		}
	}

	public static void clear() { PENDING.clear(); }

	private record PendingBatch(ClientLevel world, long atTick, Vec3 origin, Vec3 direction,
			ParticleBatch batch, long seed) {}
}
