package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Decides which rune (if any) a drawn pattern represents.
 *
 * <p>The recogniser is position- and size-invariant. To compare shapes drawn at different places
 * and scales, both the drawing and every template are pushed through the same canonicalisation
 * pipeline first:
 *
 * <ol>
 *   <li><b>Resample</b> to a fixed count of equidistantly spaced points so that drawing speed
 *       cannot influence the comparison.</li>
 *   <li><b>Translate</b> the centroid to the origin.</li>
 *   <li><b>Scale</b> the bounding box to the unit square.</li>
 * </ol>
 *
 * <p>The result is compared against every candidate by mean point-to-point distance in the unit
 * square, optionally also against the drawing played backwards so a rune may be drawn in either
 * direction. The best score within the configured tolerance wins.
 */
public final class RuneRecognizer {

    /** How many sample points each drawing is resampled to before comparison. */
    public static final int RESAMPLE_COUNT = 32;

    private RuneRecognizer() {}

    /**
     * Matches the whole drawing with reversed drawings allowed.
     */
    public static RunePatternMatch match(RuneDrawing drawing,
                                         Collection<RunePattern> candidates,
                                         double tolerance) {
        return match(drawing.allPoints(), candidates, tolerance, true);
    }

    public static RunePatternMatch match(RuneDrawing drawing,
                                         Collection<RunePattern> candidates,
                                         double tolerance,
                                         boolean allowReversed) {
        return match(drawing.allPoints(), candidates, tolerance, allowReversed);
    }

    /**
     * Returns a failure carrying Double.MAX_VALUE when the points cannot be canonicalised or there
     * are no candidates; otherwise the failure carries the best error found, so callers can tell
     * near misses apart.
     */
    public static RunePatternMatch match(List<RunePoint> rawPoints,
                                         Collection<RunePattern> candidates,
                                         double tolerance,
                                         boolean allowReversed) {
        List<RunePoint> canonical = canonicalise(rawPoints);
        if (canonical.isEmpty() || candidates.isEmpty()) {
            return RunePatternMatch.failure(Double.MAX_VALUE);
        }

        // Reversed once here, not per candidate, since the canonical points are the same for every
        // template.
        List<RunePoint> reversed = allowReversed ? reversed(canonical) : null;

        RunePattern best = null;
        double bestError = Double.MAX_VALUE;
        boolean bestReversed = false;

        for (RunePattern candidate : candidates) {
            double forward = meanDistance(canonical, candidate.template());
            // Strict comparison keeps the earlier candidate on a tie, so the iteration order of
            // candidates decides equal scores, and forward beats reversed for the same candidate.
            if (forward < bestError) {
                bestError = forward;
                best = candidate;
                bestReversed = false;
            }
            if (reversed != null) {
                double backward = meanDistance(reversed, candidate.template());
                if (backward < bestError) {
                    bestError = backward;
                    best = candidate;
                    bestReversed = true;
                }
            }
        }

        // best stays null only if every distance was Double.MAX_VALUE, which meanDistance returns
        // for an empty template.
        if (best == null || bestError > tolerance) {
            return RunePatternMatch.failure(bestError);
        }
        return new RunePatternMatch(best, bestError, true, bestReversed);
    }

    /**
     * Copies first so the canonical list, possibly immutable, is left untouched.
     */
    static List<RunePoint> reversed(List<RunePoint> points) {
        List<RunePoint> copy = new ArrayList<>(points);
        Collections.reverse(copy);
        return copy;
    }

    /** Resample → translate → scale. Empty input yields an empty result. */
    public static List<RunePoint> canonicalise(List<RunePoint> points) {
        // Templates must go through this same method, or their scale and point count will not line
        // up with the drawing.
        List<RunePoint> resampled = resample(points, RESAMPLE_COUNT);
        if (resampled.isEmpty()) {
            return List.of();
        }
        List<RunePoint> centred = translateToOrigin(resampled);
        return scaleToUnit(centred);
    }

    /** Distributes {@code count} points along the path in equal arc length. */
    static List<RunePoint> resample(List<RunePoint> points, int count) {
        // A single point or a single sample has no path to spread along.
        if (points.size() < 2 || count < 2) {
            return List.of();
        }

        double totalLength = 0.0D;
        for (int i = 1; i < points.size(); i++) {
            totalLength += points.get(i - 1).distanceTo(points.get(i));
        }
        // All points coincide, so no interval can be formed and the division below would be by
        // zero.
        if (totalLength <= 0.0D) {
            return List.of();
        }

        // count points span count - 1 gaps; with 32 samples over a 62-unit path each gap is 2
        // units.
        double interval = totalLength / (count - 1);
        List<RunePoint> result = new ArrayList<>(count);
        result.add(points.get(0));

        double accumulated = 0.0D;
        RunePoint previous = points.get(0);
        int index = 1;
        while (index < points.size() && result.size() < count) {
            RunePoint current = points.get(index);
            double segment = previous.distanceTo(current);
            // Skips duplicate points so t below never divides by zero.
            if (segment <= 0.0D) {
                index++;
                previous = current;
                continue;
            }
            // The interpolated point becomes the new start, so one long segment can yield several
            // samples before index moves on.
            if (accumulated + segment >= interval) {
                double t = (interval - accumulated) / segment;
                RunePoint inserted = previous.lerp(current, t);
                result.add(inserted);
                previous = inserted;
                accumulated = 0.0D;
            } else {
                accumulated += segment;
                previous = current;
                index++;
            }
        }

        // Floating point drift can leave us a point or two short; pad with the endpoint so the
        // result always has exactly `count` entries and the shape is undisturbed.
        while (result.size() < count) {
            result.add(points.get(points.size() - 1));
        }
        return result;
    }

    /** Moves the centroid to the origin. */
    static List<RunePoint> translateToOrigin(List<RunePoint> points) {
        double centroidX = 0.0D;
        double centroidY = 0.0D;
        for (RunePoint point : points) {
            centroidX += point.x();
            centroidY += point.y();
        }
        // Callers pass the non-empty resample output, so the division is never by zero.
        centroidX /= points.size();
        centroidY /= points.size();

        List<RunePoint> result = new ArrayList<>(points.size());
        for (RunePoint point : points) {
            result.add(point.translated(-centroidX, -centroidY));
        }
        return result;
    }

    /** Scales the bounding box so its larger dimension becomes 1. A degenerate point set yields an empty result. */
    static List<RunePoint> scaleToUnit(List<RunePoint> points) {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (RunePoint point : points) {
            minX = Math.min(minX, point.x());
            maxX = Math.max(maxX, point.x());
            minY = Math.min(minY, point.y());
            maxY = Math.max(maxY, point.y());
        }
        // Uses the larger side for both axes, keeping the aspect ratio; a 4 by 2 shape becomes 1
        // by 0.5 rather than being stretched.
        double side = Math.max(maxX - minX, maxY - minY);
        // A shape that collapsed to a point cannot be scaled; a straight line still passes because
        // only one side need be non-zero.
        if (side <= 1.0e-6D) {
            return List.of();
        }

        double factor = 1.0D / side;
        List<RunePoint> result = new ArrayList<>(points.size());
        for (RunePoint point : points) {
            result.add(point.scaled(factor));
        }
        return result;
    }

    /**
     * Pairs points by index, so it relies on both lists being in drawing order with the same
     * sample count; extra points in the longer list are ignored.
     */
    static double meanDistance(List<RunePoint> a, List<RunePoint> b) {
        int count = Math.min(a.size(), b.size());
        if (count == 0) {
            return Double.MAX_VALUE;
        }
        double total = 0.0D;
        for (int i = 0; i < count; i++) {
            total += a.get(i).distanceTo(b.get(i));
        }
        return total / count;
    }
}
