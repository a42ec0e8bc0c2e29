package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The outcome of matching a {@link RuneDrawing} against the rune set.
 *
 * <p>A simple record holding which rune (if any) was recognised on {@link #matched}, the average per-corner
 * error, a 0-1 {@link #confidence} derived from how comfortably that error sits inside the tolerance, and a
 * reversed-drawing flag.</p>
 *
 * @param rune       the recognised rune, or {@code null} when nothing matched
 * @param confidence 0-1, `1` = perfect, `0` = at or beyond the tolerance
 * @param error      raw average per-corner user-to-template error
 * @param matched    whether an actual rune was recognised
 * @param reversed   whether it matched as a reversed drawing (see {@link RunePatternMatch#reversed})
 */
public record RuneMatchResult(@Nullable RuneDefinition rune, double confidence, double error, boolean matched,
                              boolean reversed) {

    public static RuneMatchResult failure(double error) {
        return new RuneMatchResult(null, 0.0, error, false, false);
    }

    /**
     * Recognises a drawing against the given rune set.
     *
     * <p>The drawing is matched against each rune's {@link RuneDefinition#activePattern()} directly. On a
     * negative result the error of the match attempt is still reported.</p>
     */
    public static RuneMatchResult recognise(RuneDrawing drawing, Collection<RuneDefinition> known) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;

        // Pattern order follows the collection order, which can matter when two patterns tie.
        List<RunePattern> patterns = new ArrayList<>(known.size());
        for (RuneDefinition rune : known) {
            patterns.add(rune.activePattern());
        }

        RunePatternMatch match = RuneRecognizer.match(drawing, patterns, cfg.runeRecognitionTolerance,
                cfg.allowReversedRunes);
        if (!match.matched() || match.id() == null) {
            return failure(match.error());
        }
        RuneDefinition rune = RuneDefinitionRegistry.byPattern(match.id());
        // The stored error is kept so the caller can still see how close the attempt was.
        if (rune == null) { // a pattern id with no RuneDefinition behind it; treat as no match
            return failure(match.error());
        }
        // Confidence is based on the same tolerance used for matching, so a match at the edge of
        // tolerance scores near 0.
        return new RuneMatchResult(rune, match.confidence(cfg.runeRecognitionTolerance), match.error(), true,
                match.reversed());
    }
}
