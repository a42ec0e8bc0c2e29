package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** The tier a manipulation is cast or written at. */
public enum ManipulationTier {
	I("I"),
	II("II"),
	III("III");

	private final String numeral;

	ManipulationTier(String numeral) {
		this.numeral = numeral;
	}

	public String numeral() {
		return numeral;
	}

	/** The translated name of the tier. */
	public Component displayName() {
		return Component.translatable("tier.mo_mana." + name().toLowerCase(Locale.ROOT));
	}

	/** Config-backed magnitude growth for this tier. */
	public double magnitudeGrowth() {
		MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
		// Each value is read from the config at call time, so a reloaded config applies at once.
		return switch (this) {
			case I -> cfg.tierOneGrowth;
			case II -> cfg.tierTwoGrowth;
			case III -> cfg.tierThreeGrowth;
		};
	}

	/**
	 * The growth applied to the axis {@link ManaManipulation#tierEmphasis} names.
	 *
	 * @return the config-backed emphasised growth for this tier
	 */
	public double emphasisedGrowth() {
		MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
		return switch (this) {
			case I -> cfg.tierOneEmphasisGrowth;
			case II -> cfg.tierTwoEmphasisGrowth;
			case III -> cfg.tierThreeEmphasisGrowth;
		};
	}

	/** Config-backed default overdraw instability for this tier. */
	public double defaultOverdrawInstability() {
		MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
		return switch (this) {
			case I -> cfg.tierOneInstability;
			case II -> cfg.tierTwoInstability;
			case III -> cfg.tierThreeInstability;
		};
	}

	/**
	 * Takes 0xRRGGBB; any alpha byte is dropped from the result.
	 */
	public int tint(int familyColour) {
		// Higher tiers lighten the colour towards white.
		float lift = switch (this) {
			case I -> 0.00f;
			case II -> 0.22f;
			case III -> 0.45f;
		};
		int r = (familyColour >> 16) & 0xFF;
		int g = (familyColour >> 8) & 0xFF;
		int b = familyColour & 0xFF;
		// Moves each channel a fraction of the way to 255: tier III turns 0x3F (63) into 63 + 192
		// * 0.45 = 149.
		r = (int) (r + (255 - r) * lift);
		g = (int) (g + (255 - g) * lift);
		b = (int) (b + (255 - b) * lift);
		return (r << 16) | (g << 8) | b;
	}

}
