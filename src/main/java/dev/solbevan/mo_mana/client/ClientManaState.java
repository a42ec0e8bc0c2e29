/*
 * Holds the latest mana sync from the server for client display and tier calculation. Every getter
 * reads the current payload, and update replaces it whole.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;

public final class ClientManaState {
    /**
     * Read by every getter until the first sync arrives.
     */
    private static ManaSyncS2CPayload latest = new ManaSyncS2CPayload(0, 100, 80, 2, 1, false);

    private ClientManaState() {}

    public static void update(ManaSyncS2CPayload payload) {
        latest = payload;
    }

    public static ManaSyncS2CPayload get() {
        return latest;
    }

    public static double current() {
        return latest.current();
    }

    public static double max() {
        return latest.max();
    }

    public static double maxDebt() {
        return latest.maxDebt();
    }

    public static double efficiency() {
        return latest.efficiency();
    }

    public static boolean isInfinite() {
        return latest.infinite();
    }

    public static double debt() {
        return latest.manaDebt();
    }

    public static double maximumCastable() {
        return latest.maximumCastableMana();
    }

    public static TierThresholds thresholds() {
        // Rebuilt on every call, so it follows the latest max and efficiency.
        return TierThresholds.of(max(), efficiency());
    }

    public static double overdrawThresholdFraction() {
        // Fraction of castable mana held now, clamped to [0,1]: current 40 with castable 80 gives
        // 0.5, and current above castable gives 1. A castable value of zero or less returns 0 and
        // avoids the division.
        double castable = maximumCastable();
        if (castable <= 0) {
            return 0;
        }
        return Math.min(1.0, Math.max(0.0, latest.current() / castable));
    }
}
