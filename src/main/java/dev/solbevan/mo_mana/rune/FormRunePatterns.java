/*
 * Registers a recognition shape for each of the summon, projectile, nova and blast forms with
 * RunePatternRegistry, keyed by the form's rune id; the nova shape is sampled by circle, while the
 * others are given as literal coordinates.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.form.SpellForms;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in recognition shapes for each {@link SpellForms built-in form}, registered
 * against {@link RunePatternRegistry}.
 */
public final class FormRunePatterns {

    private FormRunePatterns() {
    }

    /** Registers every form rune pattern. */
    public static void register() {
        RunePatternRegistry.register(RunePattern.of(SpellForms.SUMMON.runeId(),
                0, 0, 0, 1, 1, 1));
        RunePatternRegistry.register(RunePattern.of(SpellForms.PROJECTILE.runeId(),
                0, .5, 1, .5));
        RunePatternRegistry.register(RunePattern.of(SpellForms.NOVA.runeId(), circle(24)));
        RunePatternRegistry.register(RunePattern.of(SpellForms.BLAST.runeId(),
                0, 0, 1, 0, .5, 1,
                0, 0));
    }

    /**
     * Returns samples + 1 points, so the last point repeats the first and closes the loop;
     * circle(24) gives 25 points, all on a circle of radius 0.5 centred on (0.5, 0.5).
     */
    private static List<RunePoint> circle(int samples) {
        List<RunePoint> points = new ArrayList<>(samples + 1);
        for (int i = 0; i <= samples; i++) {
            // The offset of -π/2 starts the sweep at (0.5, 0). For samples = 24, i = 6 gives an
            // angle of 0 and the point (1, 0.5).
            double angle = (double) i / samples * Math.PI * 2 - Math.PI / 2;
            points.add(new RunePoint(0.5 + 0.5 * Math.cos(angle), 0.5 + 0.5 * Math.sin(angle)));
        }
        return points;
    }
}
