/*
 * Turns another mod's attribute into a spell-output multiplier for this mod's manipulations. scale
 * returns 1.0 unless the compat toggle is on and the caster has the attribute that config maps to
 * the manipulation's family. attributeFor resolves that mapping through the attribute registry
 * once per family, caching hits and misses until invalidate clears both.
 */
package dev.solbevan.mo_mana.compat;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.Nullable;

/** Reads another mod's spell-power attribute so it scales spell output here. */
public final class ForeignSpellPower {

	private static final Map<String, Holder<Attribute>> RESOLVED = new ConcurrentHashMap<>();
	/**
	 * Misses live in their own map because a ConcurrentHashMap cannot store null as a value.
	 */
	private static final Map<String, Boolean> UNMAPPED = new ConcurrentHashMap<>();

	private ForeignSpellPower() {
	}

	/** The multiplier that foreign spell power gives {@code manipulation} in {@code caster}'s hands. */
	public static double scale(LivingEntity caster, ManaManipulation manipulation) {
		var cfg = MoManaConfig.get().compat;
		if (!cfg.useForeignSpellPower) {
			return 1.0;
		}
		Holder<Attribute> attribute = attributeFor(manipulation);
		if (attribute == null || !caster.getAttributes().hasAttribute(attribute)) {
			return 1.0;
		}
		// The reference is the power at which output doubles: reference 100 and power 50 give 1 +
		// 50/100 = 1.5; the floor keeps a zero or negative setting from dividing by zero.
		double reference = Math.max(1.0e-6, cfg.foreignSpellPowerReference);
		// Negative attribute values clamp to 0, so the result is never below 1.0.
		double power = Math.max(0.0, caster.getAttributeValue(attribute));
		return 1.0 + power / reference;
	}

	@Nullable
	private static Holder<Attribute> attributeFor(ManaManipulation manipulation) {
		// Only the id's path is used, so ids with the same path in different namespaces share one
		// mapping and cache entry.
		String family = manipulation.id().getPath();
		Holder<Attribute> cached = RESOLVED.get(family);
		if (cached != null) {
			return cached;
		}
		if (UNMAPPED.containsKey(family)) {
			return null;
		}

		// Looked up lazily and cached per family, hit or miss, until invalidate() is called.
		String raw = MoManaConfig.get().compat.spellPowerAttributes.get(family);
		ResourceLocation id = raw == null ? null : ResourceLocation.tryParse(raw);
		if (id == null || !BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
			UNMAPPED.put(family, Boolean.TRUE);
			return null;
		}

		Holder<Attribute> entry = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceKey.create(BuiltInRegistries.ATTRIBUTE.key(), id)).orElse(null);
		if (entry == null) {
			UNMAPPED.put(family, Boolean.TRUE);
			return null;
		}
		MoMana.LOGGER.info("Folding {} into {} spell power.", id, family);
		RESOLVED.put(family, entry);
		return entry;
	}

	/**
	 * Since misses are cached too, a config edit has no effect on cached families until this runs.
	 */
	public static void invalidate() {
		RESOLVED.clear();
		UNMAPPED.clear();
	}
}
