/*
 * Checks rune recognition against everything in RuneDefinitionRegistry: a stroke drawn from the
 * ignite glyph's own points must match IGNITE, and a zigzag of unrelated points must match
 * nothing. The runes are registered once before all tests, because recognise searches only what is
 * registered.
 */
package dev.solbevan.mo_mana.rune;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RuneRecognitionTest {

    /** One stroke through the given draw-space points, scaled to a 120-pixel GUI square at (40, 30). */
    private static RuneDrawing drawn(List<RunePoint> glyph) {
        RuneDrawing drawing = new RuneDrawing();
        RuneStroke stroke = drawing.beginStroke();
        // Maps each draw-space point to 40 + 120·x and 30 + 120·y, so (0.5, 0.5) becomes (100,
        // 90). The glyph is therefore matched at a GUI offset and scale, not in its own units.
        for (RunePoint p : glyph) stroke.add(40 + p.x() * 120, 30 + p.y() * 120);
        return drawing;
    }

    @BeforeAll
    static void registerRunes() {
        RuneDefinitions.register();
    }

    @Test
    void theIgniteGlyphDrawnInGuiPixelsIsRecognisedAsIgnite() {
        RuneDrawing drawing = drawn(RuneGlyphs.tongues(1, true));

        RuneMatchResult result = RuneMatchResult.recognise(drawing, RuneDefinitionRegistry.all());

        assertTrue(result.matched());
        assertSame(RuneDefinitions.IGNITE, result.rune());
        // The drawn length must exceed one side of the 120-pixel square, which shows it is counted
        // after the scaling.
        assertTrue(drawing.totalLength() > 120, "length is measured in the pixels the points were added in");
    }

    @Test
    void aScribbleIsNotRecognised() {
        // Seven points that jump back and forth across the square, standing in for a shape no rune
        // resembles.
        RuneDrawing drawing = drawn(List.of(new RunePoint(0.1, 0.9), new RunePoint(0.9, 0.2), new RunePoint(0.2, 0.1),
                new RunePoint(0.7, 0.95), new RunePoint(0.05, 0.4), new RunePoint(0.95, 0.6), new RunePoint(0.3, 0.35)));

        RuneMatchResult result = RuneMatchResult.recognise(drawing, RuneDefinitionRegistry.all());

        assertFalse(result.matched());
    }
}
