/*
 * Keeps strokes in the order they were begun, and flattens them into one point sequence or a
 * summed length.
 */
package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A raw, un-recognised set of draw strokes. */
public class RuneDrawing {

    private final List<RuneStroke> strokes = new ArrayList<>();

    /**
     * The new stroke is stored before it is returned, so points the caller adds later appear in
     * strokes() and allPoints().
     */
    public RuneStroke beginStroke() {
        RuneStroke stroke = new RuneStroke();
        this.strokes.add(stroke);
        return stroke;
    }

    public List<RuneStroke> strokes() {
        return Collections.unmodifiableList(this.strokes);
    }

    public void clear() {
        this.strokes.clear();
    }

    /**
     * True with no strokes at all, or when every begun stroke is still empty.
     */
    public boolean isEmpty() {
        return this.strokes.stream().allMatch(RuneStroke::isEmpty);
    }

    /** All points across all strokes, in order. */
    public List<RunePoint> allPoints() {
        // Stroke boundaries are lost: one stroke's last point runs straight into the next stroke's
        // first.
        List<RunePoint> all = new ArrayList<>();
        for (RuneStroke stroke : this.strokes) {
            all.addAll(stroke.points());
        }
        return all;
    }

    public double totalLength() {
        return this.strokes.stream().mapToDouble(RuneStroke::length).sum();
    }
}
