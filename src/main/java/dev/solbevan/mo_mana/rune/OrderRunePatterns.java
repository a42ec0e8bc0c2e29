package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.entity.SummonCommand;

import java.util.ArrayList;
import java.util.List;

/** Patterns for the three summon order runes. */
public final class OrderRunePatterns {

    private OrderRunePatterns() {
    }

    /** Registers the hold, focus and recall patterns. */
    public static void register() {
        // A flat line.
        RunePatternRegistry.register(RunePattern.of(SummonCommand.HOLD.runeId(),
                0, .5, 1, .5));
        // A V shape.
        RunePatternRegistry.register(RunePattern.of(SummonCommand.FOCUS.runeId(),
                0, 0, .5, 1, 1, 0));
        // A half circle.
        RunePatternRegistry.register(RunePattern.of(SummonCommand.RECALL.runeId(), arc(20)));
    }

    /**
     * A half circle bulging to the right, running from the top centre to the bottom centre.
     */
    private static List<RunePoint> arc(int samples) {
        // Both end points are kept, so 20 samples give 21 points.
        List<RunePoint> points = new ArrayList<>(samples + 1);
        for (int i = 0; i <= samples; i++) {
            // Sweep from -90° to +90°.
            double angle = -Math.PI / 2 + (double) i / samples * Math.PI;
            // x = 0.5 + 0.5·cos never goes below 0.5, which keeps the arc on the right half:
            // (0.5,0), then (1,0.5), then (0.5,1).
            points.add(new RunePoint(0.5 + 0.5 * Math.cos(angle), 0.5 + 0.5 * Math.sin(angle)));
        }
        return points;
    }
}
