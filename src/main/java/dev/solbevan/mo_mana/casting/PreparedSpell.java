package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * A completed spell held in the hand, ready for release.
 */
public record PreparedSpell(RuneDefinition rune, SpellForm form, double committedMana, long preparedAtTick,
                            @Nullable ManipulationTier lockedTier, int recastChain) {

    /** Fresh cast: no locked tier, no recast chain. */
    public PreparedSpell(RuneDefinition rune, SpellForm form, double committedMana, long preparedAtTick) {
        // A fresh spell has no locked tier and chain 0, so its tier is derived from the committed
        // mana.
        this(rune, form, committedMana, preparedAtTick, null, 0);
    }

    /** A recast carries a locked tier instead of deriving it from the committed mana. */
    public boolean isRecast() {
        return lockedTier != null;
    }

    public SpellComposition toComposition(TierThresholds thresholds) {
        // A locked tier overrides the thresholds, so a recast keeps its remembered tier whatever
        // mana it paid.
        return new SpellComposition(rune, form, committedMana,
                lockedTier != null ? lockedTier : thresholds.tierFor(committedMana));
    }

    public ManaManipulation manipulation() {
        return rune.manipulation();
    }

    public String describe(TierThresholds thresholds) {
        return toComposition(thresholds).describe();
    }

    @Nullable
    public ManipulationTier lockedTier() {
        return lockedTier;
    }
}
