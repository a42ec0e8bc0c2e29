package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import net.minecraft.world.entity.LivingEntity;

/**
 * The magnitudes a spell casts with, one per axis.
 *
 * <p>
 * Each magnitude axis - damage, area, duration, force and count - grows at a per-axis rate set by
 * the manipulation's tier: the axis the manipulation emphasises uses the tier's emphasised growth,
 * the others its rune's output multiplier. This record carries the five numbers into {@code cast}.
 *
 * <p>
 * The {@code tier} rides along so manipulations can branch on it.
 */
public record SpellMagnitude(double damage, double area, double duration, double force, double count, ManipulationTier tier) {
    /**
     * A magnitude axis a manipulation can emphasise.
     *
     * @see #of
     */
    public enum Axis {
        /**
         * The order is part of the type's behaviour: changing it changes ordinal().
         */
        DAMAGE, AREA, DURATION, FORCE, COUNT
    }

    /** The neutral magnitude: every axis at 1.0, tier I. */
    public static final SpellMagnitude UNIT = unit(ManipulationTier.I);

    /**
     * A neutral magnitude of the given {@code tier}: every axis at 1.0.
     */
    public static SpellMagnitude unit(ManipulationTier tier) {
        return new SpellMagnitude(1.0, 1.0, 1.0, 1.0, 1.0, tier);
    }

    /**
     * The cast's magnitude from its {@code tier} and the {@code caster}'s current spell power.
     *
     * @param manipulation the manipulation, whose {@link ManaManipulation#tierEmphasis()} picks the emphasised axis.
     */
    public static SpellMagnitude of(LivingEntity caster, ManaManipulation manipulation, ManipulationTier tier) {
        return of(SpellPower.scale(caster, manipulation), manipulation, tier);
    }

    /**
     * The cast's magnitude at an explicit spell-power scale.
     */
    public static SpellMagnitude of(double spellPowerScale, ManaManipulation manipulation, ManipulationTier tier) {
        // Each axis is its growth factor times the same scale, so the axes differ only on the
        // emphasised one.
        return new SpellMagnitude(growth(Axis.DAMAGE, manipulation, tier) * spellPowerScale, growth(Axis.AREA, manipulation, tier) * spellPowerScale,
                growth(Axis.DURATION, manipulation, tier) * spellPowerScale, growth(Axis.FORCE, manipulation, tier) * spellPowerScale,
                growth(Axis.COUNT, manipulation, tier) * spellPowerScale, tier);
    }

    /**
     * The magnitude whose damage axis equals {@code damage}, with the other axes at the same
     * spell-power scale. A non-positive damage growth gives a zero scale.
     *
     * @param damage the damage to arrive at
     */
    public static SpellMagnitude fromDamage(double damage, ManaManipulation manipulation, ManipulationTier tier) {
        double damageGrowth = growth(Axis.DAMAGE, manipulation, tier);
        // Dividing back by the damage growth makes the damage axis equal the requested damage.
        return of(damageGrowth <= 0.0 ? 0.0 : damage / damageGrowth, manipulation, tier);
    }

    /**
     * The growth factor for one {@code axis}: the tier's emphasised growth on the emphasised axis; on the rest, the
     * output multiplier of the manipulation's rune (its config override, else the tier's base growth).
     */
    private static double growth(Axis axis, ManaManipulation manipulation, ManipulationTier tier) {
        if (axis == manipulation.tierEmphasis()) return tier.emphasisedGrowth();
        RuneDefinition rune = RuneDefinitionRegistry.forManipulation(manipulation);
        return rune != null ? rune.outputMultiplier(tier) : tier.magnitudeGrowth();
    }

    /**
     * A copy with every magnitude multiplied by {@code factor} (the tier is unchanged).
     */
    public SpellMagnitude scaled(double factor) {
        return new SpellMagnitude(damage * factor, area * factor, duration * factor, force * factor, count * factor, tier);
    }
}
