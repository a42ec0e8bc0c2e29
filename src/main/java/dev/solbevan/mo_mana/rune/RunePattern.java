package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A rune pattern: a canonical, point-matchable shape a rune can be traced as.
 *
 * @param id       the pattern's identity
 * @param template the canonical shape the user's stroke is matched against
 */
public record RunePattern(ResourceLocation id, List<RunePoint> template) {

    /** Builds a shape from a flat {@code x0, y0, x1, y1, ...} array; needs at least two pairs. */
    public static RunePattern of(ResourceLocation id, double... coords) {
        // An odd length would leave a dangling x; under 4 values is fewer than two points.
        if (coords.length < 4 || coords.length % 2 != 0) {
            throw new IllegalArgumentException(
                    "Rune pattern " + id + " needs at least two x,y pairs");
        }
        List<RunePoint> points = new ArrayList<>(coords.length / 2);
        for (int i = 0; i < coords.length; i += 2) {
            points.add(new RunePoint(coords[i], coords[i + 1]));
        }
        return of(id, points);
    }

    /** Builds a shape from points, canonicalised by the recogniser. */
    public static RunePattern of(ResourceLocation id, List<RunePoint> points) {
        // Every template passes through canonicalise, so the raw input points are never stored
        // directly.
        return new RunePattern(id, RuneRecognizer.canonicalise(points));
    }
}
