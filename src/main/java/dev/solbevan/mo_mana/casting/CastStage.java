package dev.solbevan.mo_mana.casting;

/**
 * Stages of a cast, from idle through drawing and mana selection to preparation.
 */
public enum CastStage {
    IDLE,
    /** The manipulation weave is being drawn. */
    DRAWING_MANIPULATION,
    /** The mana to commit is being selected. */
    SELECTING_MANA,
    /** The form weave is being drawn. */
    DRAWING_FORM,
    /** The spell is being prepared. */
    PREPARING;

    /**
     * Only the two weave-drawing stages count; SELECTING_MANA and PREPARING are active but not
     * drawing.
     */
    public boolean isDrawing() {
        return this == DRAWING_MANIPULATION || this == DRAWING_FORM;
    }

    public boolean isActive() {
        return this != IDLE;
    }
}
