/*
 * Looks up RPGMana's mana and mana-regen attributes by fixed id in the attribute registry,
 * returning null when they are not registered, so callers must null-check. Nothing is cached; each
 * call queries the registry again.
 */
package dev.solbevan.mo_mana.compat;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.Nullable;

/**
 * RPGMana's mana and mana-regen attributes, looked up in the registry when present.
 */
public final class RpgManaAttributes {

	private static final ResourceLocation MANA = ResourceLocation.fromNamespaceAndPath("rpgmana", "mana");

	private static final ResourceLocation MANA_REGEN = ResourceLocation.fromNamespaceAndPath("rpgmana", "manaregen");

	private RpgManaAttributes() {
	}

	@Nullable
	public static Holder<Attribute> mana() {
		return lookup(MANA);
	}

	@Nullable
	public static Holder<Attribute> manaRegen() {
		return lookup(MANA_REGEN);
	}

	@Nullable
	private static Holder<Attribute> lookup(ResourceLocation id) {
		if (!BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
			return null;
		}
		// A key that passes containsKey but yields no holder is logged as a warning and still
		// returns null.
		return BuiltInRegistries.ATTRIBUTE.getHolder(ResourceKey.create(BuiltInRegistries.ATTRIBUTE.key(), id)).orElseGet(() -> {
			MoMana.LOGGER.warn("{} is registered but produced no entry.", id);
			return null;
		});
	}
}
