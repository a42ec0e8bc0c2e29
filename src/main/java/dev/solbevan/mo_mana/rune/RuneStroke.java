package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One pen-down stroke of a drawing; it grows as the pen moves. */
public class RuneStroke {

    private final List<RunePoint> points = new ArrayList<>();

    public void add(double x, double y) {
        this.points.add(new RunePoint(x, y));
    }

    /** The points in drawing order. */
    public List<RunePoint> points() {
        // This is a read-only view, so holders also see points added later.
        return Collections.unmodifiableList(this.points);
    }

    public boolean isEmpty() {
        return this.points.isEmpty();
    }

    /** Length of the polyline through the points, in the units they were added in. */
    public double length() {
        double length = 0.0;
        // Starting at 1 gives an empty or one-point stroke a length of 0.
        for (int i = 1; i < this.points.size(); i++) {
            // For points (0,0), (3,4) and (3,10) the length is 5 + 6 = 11.
            length += this.points.get(i - 1).distanceTo(this.points.get(i));
        }
        return length;
    }
}
