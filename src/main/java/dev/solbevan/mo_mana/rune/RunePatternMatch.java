package dev.solbevan.mo_mana.rune;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * What the live rune stroke matched.
 *
 * @param pattern  the matched pattern, or {@code null} when nothing in scope matched
 * @param error    the raw average per-corner distance
 * @param matched  whether the error was within tolerance
 * @param reversed whether the match came from the drawing traced in reverse
 */
public record RunePatternMatch(@Nullable RunePattern pattern, double error, boolean matched, boolean reversed) {

    /** A non-match carrying the nearest error. */
    public static RunePatternMatch failure(double error) {
        return new RunePatternMatch(null, error, false, false);
    }

    /** The id of the matched pattern, or {@code null} when nothing matched. */
    @Nullable
    public ResourceLocation id() {
        return this.pattern == null ? null : this.pattern.id();
    }

    /**
     * A 0-1 confidence derived from the error margin: {@code 1} at a perfect match, {@code 0} at or beyond
     * {@code tolerance}. A non-match reports 0.
     */
    public double confidence(double tolerance) {
        // A zero or negative tolerance yields 0 instead of dividing by zero.
        if (!this.matched || tolerance <= 0.0) {
            return 0.0;
        }
        // Example: error 0.1 with tolerance 0.4 gives 0.75. The clamp keeps an error above
        // tolerance at 0.
        return Math.max(0.0, Math.min(1.0, 1.0 - this.error / tolerance));
    }
}
