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
        double efficiency = Math.max(1.0e-6, manaEfficiency);
        double tierTwo;
        double tierThree;
        if (cfg.thresholdMode == MoManaConfig.ThresholdMode.FRACTION_OF_MAX_MANA) {
            double pool = Math.max(0.0, maxMana);
            tierTwo = pool * cfg.tierTwoManaFraction;
            tierThree = pool * cfg.tierThreeManaFraction;
        } else {
            tierTwo = cfg.tierTwoManaThreshold;
            tierThree = cfg.tierThreeManaThreshold;
        }

        tierThree = Math.max(tierTwo, tierThree); // tier III never starts below tier II

        double tierOne = Math.min(Math.max(0.0, cfg.tierOneMinimumCommitment), tierTwo);
        return new TierThresholds(tierOne / efficiency, tierTwo / efficiency, tierThree / efficiency);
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
