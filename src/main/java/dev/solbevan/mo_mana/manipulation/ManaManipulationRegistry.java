/*
 * Keeps every registered manipulation in one static insertion-ordered map keyed by id, so all()
 * yields them in registration order. register returns its argument so a caller can store the typed
 * instance in one expression. get returns null for an unknown id, and all() returns a read-only
 * view of the live map.
 */
package dev.solbevan.mo_mana.manipulation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Registry of every {@link ManaManipulation}, keyed by id. Populated by {@link ManaManipulations}. */
public final class ManaManipulationRegistry {
	private static final Map<ResourceLocation, ManaManipulation> ENTRIES = new LinkedHashMap<>();

	private ManaManipulationRegistry() {
	}

	public static <T extends ManaManipulation> T register(T manipulation) {
		// putIfAbsent keeps the first entry in place, so a duplicate id throws and leaves the
		// registry unchanged.
		if (ENTRIES.putIfAbsent(manipulation.id(), manipulation) != null) {
			throw new IllegalStateException("Duplicate manipulation: " + manipulation.id());
		}
		return manipulation;
	}

	@Nullable
	public static ManaManipulation get(ResourceLocation id) {
		return ENTRIES.get(id);
	}

	public static boolean contains(ResourceLocation id) {
		return ENTRIES.containsKey(id);
	}

	public static Collection<ManaManipulation> all() {
		return Collections.unmodifiableCollection(ENTRIES.values());
	}
}
