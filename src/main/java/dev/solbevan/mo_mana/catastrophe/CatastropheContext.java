package dev.solbevan.mo_mana.catastrophe;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The full context a {@link CatastropheEffect} needs to execute: where the spell
 * went wrong, how badly, and the tier and magnitude of the committed cast.
 */
public record CatastropheContext(
        ServerLevel world,
        ServerPlayer caster,
        RuneDefinition rune,
        SpellForm form,
        /** Mana the cast intended (the debited amount). */
        double committedMana,
        /** Mana before the debit (the player's actual mana). */
        double manaBefore,
        /** Mana after the debit — the actual debt when negative. */
        double manaAfter,
        /** The raw debt magnitude. */
        double manaDebt,
        /** Debt as a fraction of the player's maximum mana. */
        double debtSeverity,
        /** {@link #debtSeverity} scaled by this rune's overdraw instability. */
        double effectiveDebtSeverity,
        /** Severity-derived strength, capped by config; forms may rewrite it. */
        double strength,
        /** Where the spell went wrong. */
        Vec3 origin,
        /** Direction of the spell. */
        Vec3 direction,
        /** Intended target position at release. */
        Vec3 targetPosition
) {
    /** A copy keeping everything but replacing {@code origin}. */
    public CatastropheContext withOrigin(Vec3 newOrigin) {
        // The record is immutable, so forms rewrite the context by returning this copy; every
        // other field, strength included, is carried over unchanged.
        return new CatastropheContext(world, caster, rune, form, committedMana, manaBefore, manaAfter, manaDebt,
                debtSeverity, effectiveDebtSeverity, strength, newOrigin, direction, targetPosition);
    }

    /** A copy with a replaced strength. */
    public CatastropheContext withStrength(double newStrength) {
        // Only strength changes here; the severities stay as rolled, so the effect table is picked
        // by the unmodified severity.
        return new CatastropheContext(world, caster, rune, form, committedMana, manaBefore, manaAfter, manaDebt,
                debtSeverity, effectiveDebtSeverity, newStrength, origin, direction, targetPosition);
    }

    /** The tier the committed mana falls in for the caster. */
    public ManipulationTier tier() {
        // The tier is recomputed from the caster's current mana data on every call, so it follows
        // the caster's present maximum mana and efficiency rather than values captured when the
        // context was built.
        ManaData mana = ManaManager.of(caster);
        return TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(committedMana);
    }

    /** The magnitude the committed cast justified. */
    public SpellMagnitude magnitude() {
        // Each call recomputes tier(), so a caller needing both should call this once and keep the
        // result.
        return SpellMagnitude.of(caster, rune.manipulation(), tier());
    }

    public ManaManipulation manipulation() {
        return rune.manipulation();
    }
}
