/*
 * Holds the mutable state of one cast in progress: its stage, chosen rune, selected mana and form,
 * plus a fixed session id, start time and queueing flag. Setters may fill these in any order, and
 * none checks the stage. Once both rune and form are set, toComposition turns the cast into a
 * SpellComposition.
 */
package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable state of an in-progress casting interaction.
 */
public class ActiveCast {
    private CastStage stage = CastStage.IDLE;
    @Nullable
    private RuneDefinition rune;
    /**
     * Stays 0.0 until set, and setSelectedMana applies no range check.
     */
    private double selectedMana;
    @Nullable
    private SpellForm form;
    private final long startedAt;
    private final int sessionId;
    /** True when this cast was opened to be queued behind an already prepared spell. */
    private final boolean queueing;

    /**
     * Opens a cast that is not queueing.
     */
    public ActiveCast(int sessionId, long startedAt) {
        this(sessionId, startedAt, false);
    }

    public ActiveCast(int sessionId, long startedAt, boolean queueing) {
        this.sessionId = sessionId;
        this.startedAt = startedAt;
        this.queueing = queueing;
    }

    public boolean queueing() {
        return queueing;
    }

    public CastStage stage() {
        return stage;
    }

    public void setStage(CastStage stage) {
        this.stage = stage;
    }

    @Nullable
    public RuneDefinition rune() {
        return rune;
    }

    public void setRune(RuneDefinition rune) {
        this.rune = rune;
    }

    public double selectedMana() {
        return selectedMana;
    }

    public void setSelectedMana(double selectedMana) {
        this.selectedMana = selectedMana;
    }

    @Nullable
    public SpellForm form() {
        return form;
    }

    public void setForm(SpellForm form) {
        this.form = form;
    }

    public long startedAt() {
        return startedAt;
    }

    public int sessionId() {
        return sessionId;
    }

    /**
     * Stage and mana play no part here, so a cast with zero selected mana still counts as
     * complete.
     */
    public boolean isComplete() {
        return rune != null && form != null;
    }

    public SpellComposition toComposition(TierThresholds thresholds) {
        if (!isComplete()) {
            throw new IllegalStateException("Cast is not complete");
        }
        // The tier is worked out from the thresholds on each call, never stored.
        return new SpellComposition(rune, form, selectedMana, thresholds.tierFor(selectedMana));
    }
}
