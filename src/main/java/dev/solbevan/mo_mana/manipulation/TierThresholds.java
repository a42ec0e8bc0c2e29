package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.config.MoManaConfig;

/**
 * Mana commitment at which each manipulation tier begins, taken from the config and divided by
 * the caster's mana efficiency.
 */
public record TierThresholds(double tierOne, double tierTwo, double tierThree) {

    public static TierThresholds of(double maxMana, double manaEfficiency) {
        MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
        // Efficiency is clamped to a tiny positive value so the division below cannot be by zero
        // or flip sign.
        double Multiplier = Math.max(1.0e-6, manaEfficiency);
        double II;
        double III;
        if (cfg.thresholdMode == MoManaConfig.ThresholdMode.FRACTION_OF_MAX_MANA) {
            double Pool = Math.max(0.0, maxMana);
            II = Pool * cfg.tierTwoManaFraction;
            III = Pool * cfg.tierThreeManaFraction;
        } else {
            II = cfg.tierTwoManaThreshold;
            III = cfg.tierThreeManaThreshold;
        }

        III = Math.max(II, III); // tier III never starts below tier II

        double I = Math.min(Math.max(0.0, cfg.tierOneMinimumCommitment), II);
        return new TierThresholds(I / Multiplier, II / Multiplier, III / Multiplier);
    }

    public ManipulationTier tierFor(double committedMana) {
        // A threshold of zero or below turns that tier off instead of granting it for any
        // commitment.
        if (tierThree > 0.0 && committedMana >= tierThree) return ManipulationTier.III;
        if (tierTwo > 0.0 && committedMana >= tierTwo) return ManipulationTier.II;
        return ManipulationTier.I;
    }

    public double floorFor(ManipulationTier tier) {
        return switch (tier) {
            case I -> tierOne;
            case II -> tierTwo;
            case III -> tierThree;
        };
    }

    /** Raises a commitment to at least the tier I minimum. */
    public double atLeastMinimum(double committedMana) {
        return Math.max(tierOne, committedMana);
    }
}
