package dev.solbevan.mo_mana.spell;

/**
 * A stat's contribution to an effect, as a function of the composition.
 */
@FunctionalInterface
public interface ScalingFunction {
    /**
     * Functions are pure lambdas and can be combined freely with the default methods below.
     */
    double apply(double contribution);

    /** Direct proportionality. */
    static ScalingFunction linear(double factor) {
        return contribution -> contribution * factor;
    }

    /** Ignores the contribution entirely. */
    static ScalingFunction constant(double value) {
        return contribution -> value;
    }

    /** Exponent below one gives diminishing returns. Negative contributions count as zero. */
    static ScalingFunction power(double factor, double exponent) {
        // Clamping at zero keeps fractional exponents from giving NaN on negative input.
        return contribution -> factor * Math.pow(Math.max(0.0D, contribution), exponent);
    }

    /** Saturates toward {@code ceiling} without ever quite reaching it. */
    static ScalingFunction saturating(double ceiling, double halfPoint) {
        // Reaches half the ceiling when contribution equals halfPoint; negative input is not
        // clamped, and a contribution of -halfPoint divides by zero.
        return contribution -> ceiling * (contribution / (contribution + halfPoint));
    }

    static ScalingFunction logarithmic(double factor) {
        // log1p makes zero map to zero; 1 gives factor times about 0.69.
        return contribution -> factor * Math.log1p(Math.max(0.0D, contribution));
    }

    /**
     * Clamps the output, not the input.
     */
    default ScalingFunction clamped(double min, double max) {
        return contribution -> Math.min(max, Math.max(min, apply(contribution)));
    }

    default ScalingFunction scaledBy(double factor) {
        return contribution -> apply(contribution) * factor;
    }

    /**
     * This function runs first, then outer on its result.
     */
    default ScalingFunction then(ScalingFunction outer) {
        return contribution -> outer.apply(apply(contribution));
    }
}
