package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;

/**
 * Derives spell parameters from a spell's power and a multiplier. Most quantities are exposed as a
 * {@link ScalingFunction} curve plus a convenience method that applies it to a power value.
 *
 * <p>All scaling constants come from {@link MoManaConfig.Scaling}, so balance is data-driven.
 */
public final class SpellScaling {

    private static final double RADIUS_EXPONENT = 0.6;

    private SpellScaling() {}

    private static MoManaConfig.Scaling cfg() {
        return MoManaConfig.get().scaling;
    }

    // --- Damage --------------------------------------------------------------

    /** Damage as a linear function of power, with the multiplier folded into the slope. */
    public static ScalingFunction damageCurve(double multiplier) {
        return ScalingFunction.linear(cfg().baseDamagePerPower * multiplier);
    }

    public static double damage(double power, double multiplier) {
        return damageCurve(multiplier).apply(power);
    }

    // --- Area / range --------------------------------------------------------

    /** Radius, clamped to keep an exceptional power from blanketing a whole region. */
    public static ScalingFunction radiusCurve(double multiplier) {
        MoManaConfig.Scaling cfg = cfg();
        // The exponent 0.6 is sublinear, so doubling power raises the radius by about 1.52x before
        // the clamp applies.
        return ScalingFunction.power(cfg.baseRadiusPerPower * multiplier, RADIUS_EXPONENT)
                .clamped(0.0, cfg.maxRadius);
    }

    public static double radius(double power, double multiplier) {
        return radiusCurve(multiplier).apply(power);
    }

    /** Projectile/blast speed, clamped. */
    public static ScalingFunction projectileSpeedCurve() {
        MoManaConfig.Scaling cfg = cfg();
        // Speed grows with power^0.35, so 10x power gives only about 2.24x speed before the cap.
        return ScalingFunction.power(cfg.baseProjectileSpeed, 0.35)
                .clamped(0.0, cfg.maxProjectileSpeed);
    }

    public static double projectileSpeed(double power) {
        return projectileSpeedCurve().apply(power);
    }

    // --- Force ---------------------------------------------------------------

    public static ScalingFunction knockbackCurve(double multiplier) {
        // Knockback has no clamp, unlike radius and speed, so it grows without bound with power.
        return ScalingFunction.power(cfg().baseKnockback * multiplier, 0.7);
    }

    public static double knockback(double power, double multiplier) {
        return knockbackCurve(multiplier).apply(power);
    }

    // --- Kinetic / physics ---------------------------------------------------

    /**
     * Slam damage from impact speed — a pure physical function of the impact, not the caster's
     * power. Zero at or below the configured minimum speed, then linear in the excess and capped.
     */
    public static double slamDamage(double speed) {
        MoManaConfig.Scaling cfg = cfg();
        double excess = speed - cfg.slamMinimumSpeed;
        // Example: minimum 10 with speed 14 gives an excess of 4, times the per-speed damage,
        // capped at the maximum.
        if (excess <= 0.0) return 0.0;
        return Math.min(cfg.maxSlamDamage, excess * cfg.slamDamagePerSpeed);
    }

    // --- Effects & afflictions ----------------------------------------------

    /** Effect duration in ticks. */
    public static ScalingFunction effectDurationCurve(double multiplier) {
        return ScalingFunction.power(cfg().baseEffectDurationTicks * multiplier, 0.8);
    }

    public static int effectDurationTicks(double power, double multiplier) {
        // Rounded, then floored at 1 tick, so a zero or tiny power still yields a valid effect
        // duration.
        return (int) Math.max(1, Math.round(effectDurationCurve(multiplier).apply(power)));
    }

    /** Amplifier rises one level per ~2.2× of {@code power * multiplier}, capped at amplifier 4. */
    public static int effectAmplifier(double power, double multiplier) {
        // Values below 1 clamp to 1, so log gives 0 and the amplifier is 0. Example: 2.2 gives 1
        // and 4.84 gives 2; 2.2^4 ≈ 23.4 and above reach the cap of 4.
        double steps = Math.log(Math.max(1.0, power * multiplier)) / Math.log(2.2);
        return (int) Math.max(0, Math.min(4, Math.floor(steps)));
    }

    /**
     * Affliction amplifier (level − 1, as {@code MobEffectInstance} expects). Affliction spells use
     * a low, flat ladder off the tier rather than {@link #effectAmplifier}. The layer's scaled
     * intensity picks the band within the tier.
     */
    public static int afflictionAmplifier(SpellMagnitude magnitude, double intensity) {
        // The base is tier ordinal plus one, so the lowest tier ranges 0–1 and each tier above
        // shifts the band up by one.
        int floor = 1 + magnitude.tier().ordinal();
        return intensity >= 0.5 ? floor : Math.max(0, floor - 1);
    }

    // --- Summoning -----------------------------------------------------------

    /** Whole creature count, clamped. */
    public static int summonCount(double power) {
        MoManaConfig.Scaling cfg = cfg();
        // Clamped to at least one creature before rounding, and again after, so a summon always
        // produces at least one.
        double count = ScalingFunction.power(cfg.baseSummonCount, 0.7)
                .clamped(1.0, cfg.maxSummonCount).apply(power);
        return (int) Math.max(1, Math.round(count));
    }

    /** Lifetime in ticks: more power lingers longer, never less than 40 ticks. */
    public static int summonLifetimeTicks(double power) {
        double seconds = ScalingFunction.power(cfg().baseSummonSeconds, 0.5).apply(power);
        // Power^0.5 seconds converted at 20 ticks per second; below 2 seconds the 40-tick floor
        // applies.
        return (int) Math.max(40, Math.round(seconds * 20.0));
    }
}
