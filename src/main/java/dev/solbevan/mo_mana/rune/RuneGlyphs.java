package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.List;

public final class RuneGlyphs {
    private RuneGlyphs() {
    }

    /**
     * Spiral traced inward from {@link #SWIRL_START_ANGLE}, one full turn, with the radius shrinking from 0.5
     * to 0.05. The start angle is diagonal rather than on a cardinal axis.
     */
    private static final double SWIRL_TURNS = 1.0;
    private static final double SWIRL_START_ANGLE = Math.PI / 4.0;

    private static List<RunePoint> points() {
        return new ArrayList<>();
    }

    /**
     * Yields samples + 1 points, both ends included; samples must be positive, since 0 divides by
     * zero.
     */
    public static List<RunePoint> swirl(int samples) {
        List<RunePoint> path = points();
        for (int i = 0; i <= samples; i++) {
            double t = i / (double) samples;
            double angle = t * SWIRL_TURNS * Math.PI * 2.0 + SWIRL_START_ANGLE;
            // Linear shrink: t = 0 gives radius 0.5, t = 0.5 gives 0.275, t = 1 gives 0.05.
            double radius = 0.5 * (1.0 - t) + 0.05 * t;
            path.add(new RunePoint(0.5 + radius * Math.cos(angle), 0.5 + radius * Math.sin(angle)));
        }
        return path;
    }

    /**
     * Alternating peaks and bases across the full width.
     *
     * <p>The outer samples pin both card edges ({@code x = 0} and {@code x = 1}).
     */
    public static List<RunePoint> tongues(int count, boolean upward) {
        List<RunePoint> path = points();
        // Each tongue takes two segments; count = 2 gives 5 points at x = 0, 0.25, 0.5, 0.75, 1.
        int steps = count * 2;
        for (int i = 0; i <= steps; i++) {
            double x = (double) i / steps;
            // Even samples, including both ends, sit on the base line; odd ones are the tips.
            boolean peak = i % 2 == 1;
            double y = upward
                    ? (peak ? 0.05 : 1.0)   // upward: odd samples near the top, even ones at the bottom
                    : (peak ? 0.95 : 0.0);   // downward: odd samples near the bottom, even ones at the top
            path.add(new RunePoint(x, y));
        }
        return path;
    }

    /**
     * {@code periods} sine periods across the width, centred on y=0.5.
     *
     * <p>{@code samples} is the number of vertices along the whole wave, so it reads as a wave rather than
     * a triangle wave.
     */
    public static List<RunePoint> current(int periods, int samples) {
        List<RunePoint> path = points();
        // Needs samples >= 2; at 1 the x step is 0/0 and gives NaN.
        for (int i = 0; i < samples; i++) {
            // Dividing by samples - 1 makes the last point land exactly on x = 1.
            double x = (double) i / (samples - 1);
            // Amplitude 0.5 spans the full height, 0 to 1; y grows downward in draw space.
            path.add(new RunePoint(x, 0.5 + 0.5 * Math.sin(x * periods * Math.PI * 2.0)));
        }
        return path;
    }

    /** A centreline with {@code spikes} zigzag spikes. */
    public static List<RunePoint> discharge(int spikes) {
        List<RunePoint> path = points();
        // Needs spikes >= 1. With 2 spikes the span is 0.5 and the first spike peaks at x 0.225
        // and dips at 0.3.
        double span = 1.0 / spikes;
        path.add(new RunePoint(0.0, 0.5));
        for (int i = 0; i < spikes; i++) {
            double base = i * span;
            path.add(new RunePoint(base + span * 0.25, 0.5));
            path.add(new RunePoint(base + span * 0.45, 0.0));
            path.add(new RunePoint(base + span * 0.60, 1.0));
            path.add(new RunePoint(base + span * 0.80, 0.5));
        }
        path.add(new RunePoint(1.0, 0.5));
        return path;
    }

    public static List<RunePoint> box() {
        List<RunePoint> path = points();
        path.add(new RunePoint(0, 0));
        path.add(new RunePoint(1, 0));
        path.add(new RunePoint(1, 1));
        path.add(new RunePoint(0, 1));
        path.add(new RunePoint(0, 0)); // close
        return path;
    }

    public static List<RunePoint> crossedBox() {
        // Built on the closed box, which ends at (0,0), so the added point draws the diagonal to
        // (1,1).
        List<RunePoint> path = box();
        path.add(new RunePoint(1, 1)); // cross the square diagonally
        return path;
    }

    public static List<RunePoint> chevron() {
        List<RunePoint> path = points();
        path.add(new RunePoint(0, 0));
        path.add(new RunePoint(1, 0.5));
        path.add(new RunePoint(0, 1));
        return path;
    }

    /** A horizontal arrow whose barbs start at {@code headStartX} along the shaft; {@code headHalf} opens the barbs. */
    public static List<RunePoint> arrow(double headStartX, double headHalf) {
        List<RunePoint> path = points();
        path.add(new RunePoint(0.0, 0.5));
        path.add(new RunePoint(1.0, 0.5));
        // The path goes back to the tip between barbs, so both barbs share the point (1, 0.5).
        path.add(new RunePoint(headStartX, 0.5 - headHalf));
        path.add(new RunePoint(1.0, 0.5));
        path.add(new RunePoint(headStartX, 0.5 + headHalf));
        return path;
    }

    public static List<RunePoint> axes(int count) {
        List<RunePoint> path = points();
        for (int i = 0; i < count; i++) {
            // Angles step by pi/count from straight up and cover half a turn, so count lines never
            // repeat a direction.
            double angle = -Math.PI / 2.0 + i * (Math.PI / count);
            double dx = 0.5 * Math.cos(angle);
            double dy = 0.5 * Math.sin(angle);
            // Alternating the direction lets each line start near where the previous one ended.
            boolean flip = (i % 2) == 0;
            path.add(new RunePoint(0.5 - (flip ? dx : -dx), 0.5 - (flip ? dy : -dy)));
            path.add(new RunePoint(0.5 + (flip ? dx : -dx), 0.5 + (flip ? dy : -dy)));
        }
        return path;
    }

    /**
     * A triangle traced closed, pointing up or down. The down-triangle is the upright triangle mirrored.
     *
     * <p>Vertices are inset {@code pad} from the top and bottom card edges.
     */
    public static List<RunePoint> triangle(boolean pointDown) {
        final double pad = 0.05;
        List<RunePoint> path = points();
        if (pointDown) {
            path.add(new RunePoint(0.0, pad));
            path.add(new RunePoint(1.0, pad));
            path.add(new RunePoint(0.5, 1.0 - pad));
            path.add(new RunePoint(0.0, pad));
        } else {
            path.add(new RunePoint(0.5, pad));
            path.add(new RunePoint(1.0, 1.0 - pad));
            path.add(new RunePoint(0.0, 1.0 - pad));
            path.add(new RunePoint(0.5, pad));
        }
        return path;
    }

    /** The {@link #triangle}, closed and then crossed by a horizontal bar. */
    public static List<RunePoint> barredTriangle(boolean pointDown) {
        List<RunePoint> path = triangle(pointDown);
        // Upward triangles have their base at the bottom, downward ones at the top, so the bar
        // moves with the base.
        double y = pointDown ? 0.38 : 0.62; // across the middle, toward the base
        path.add(new RunePoint(0.2, y));
        path.add(new RunePoint(0.8, y));
        return path;
    }

    /** A downward lightning bolt (two zigzags). */
    public static List<RunePoint> bolt() {
        List<RunePoint> path = points();
        path.add(new RunePoint(0.95, 0.0));
        path.add(new RunePoint(0.1, 0.45));
        path.add(new RunePoint(0.9, 0.55));
        path.add(new RunePoint(0.05, 1.0));
        return path;
    }

    /** A five-point star traced closed, point-up. */
    public static List<RunePoint> pentagram() {
        List<RunePoint> path = points();
        for (int i = 0; i <= 5; i++) {
            // i*2 % 5 visits vertices 0,2,4,1,3,0, skipping one each time, which draws a star
            // rather than a pentagon; i = 5 closes it.
            double angle = -Math.PI / 2 + i * 2 % 5 * (2 * Math.PI / 5);
            path.add(new RunePoint(0.5 + 0.5 * Math.cos(angle), 0.5 + 0.5 * Math.sin(angle)));
        }
        return path;
    }
}
