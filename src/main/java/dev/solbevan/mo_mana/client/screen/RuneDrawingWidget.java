package dev.solbevan.mo_mana.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.ClientRuneKnowledge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.rune.CommandRunePatterns;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDrawing;
import dev.solbevan.mo_mana.rune.RuneMatchResult;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternMatch;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;
import dev.solbevan.mo_mana.rune.RuneRecognizer;
import dev.solbevan.mo_mana.rune.RuneStroke;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Rune drawing surface.
 *
 * <p>Contains the parchment canvas plus drawing, scoring,
 * and rendering.
 *
 * <p>Usage: feed pen events via {@link #penDown},
 * {@link #penMove}, {@link #penUp}; {@link #reset()} to clear the drawing.
 */
public class RuneDrawingWidget {

    private static final int STROKE_COLOR = 0xFF2A1E12; // draw color

    private static final int HEAD_COLOR = 0xFF5A1414; // draw color

    /** Size of the magical circle relative to the draw zone. */
    private static final float CIRCLE_SCALE = 1.34f;

    private static final ResourceLocation PARCHMENT =
            MoMana.id("textures/gui/square/parchment.png"); // Parchment texture

    /** Pixel size of parchment.png (square). */
    private static final int PARCHMENT_TEXTURE_SIZE = 256;

    /** How much larger (and centred) the parchment is drawn relative to the zone. */
    private static final float PARCHMENT_SCALE = 1.34f;

    /** Shortest total stroke length accepted as a genuine drawing attempt. */
    private static final double MIN_STROKE_LENGTH = 24.0; // Drawing attempt minimum stroke length

    private final RuneDrawing drawing = new RuneDrawing();

    @Nullable
    private RuneStroke currentStroke;
    private boolean penDown;

    /** Seed of the magical circle shown behind the drawing. */
    private long circleSeed;
    /** Wall-clock instant the circle was (re)summoned; drives the fly-in animation. */
    private long circleRaisedAtMs;

    private int x;
    private int y;
    private int size;

    public RuneDrawingWidget() {
        // draw the appear animation.
        this.circleRaisedAtMs = System.currentTimeMillis();
    }

    public void setBounds(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    /** Clear the drawing (does not re-summon the circle). */
    public void reset() {
        drawing.clear();
        currentStroke = null;
        penDown = false;
    }

    /**
     * Summon a fresh magical circle with the given seed, restarting its fly-in animation. The
     * drawing itself is left untouched.
     */
    public void raiseCircle(long seed) {
        this.circleSeed = seed;
        this.circleRaisedAtMs = System.currentTimeMillis();
    }

    private float circleAgeSeconds() {
        return (System.currentTimeMillis() - circleRaisedAtMs) / 1000f;
    }

    public void penDown(double mx, double my) {
        penDown = true;
        currentStroke = drawing.beginStroke();
        currentStroke.add(mx, my);
    }

    public void penMove(double mx, double my) {
        if (penDown && currentStroke != null) {
            currentStroke.add(mx, my);
        }
    }

    public void penUp() {
        penDown = false;
        currentStroke = null;
    }

    public boolean isPenDown() {
        return penDown;
    }

    /** True when enough ink has been laid down to attempt recognition. */
    public boolean hasUsableStroke() {
        return drawing.totalLength() >= MIN_STROKE_LENGTH;
    }

    /**
     * Score the current drawing against the player's <em>usable</em> runes only
     * ({@link ClientRuneKnowledge#usable}).
     */
    public RuneMatchResult recogniseRune() {
        return recogniseAmong(ClientRuneKnowledge.usable());
    }

    /** Score the current drawing against an explicit, caller-chosen candidate set. */
    public RuneMatchResult recogniseAmong(List<RuneDefinition> candidates) {
        return RuneMatchResult.recognise(drawing, candidates);
    }

    /**
     * Best <em>unfiltered</em> read of the drawing among the player's usable runes only
     * ({@link ClientRuneKnowledge#usable}), using each rune's active form, not gated on the
     * recognition tolerance.
     *
     * @return the best-matching rune and its shape confidence (1 = perfect, 0 = far), or {@code
     * null} if there's no usable stroke, no usable runes, or no matching rune.
     */
    @Nullable
    public Guess guess() {
        // Below MIN_STROKE_LENGTH there is nothing worth guessing at, so short scribbles and an
        // empty drawing both give no guess rather than a low-confidence one.
        if (drawing.totalLength() < MIN_STROKE_LENGTH) {
            return null;
        }
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // Only the usable runes, never the whole rune set.
        List<RuneDefinition> known = List.copyOf(ClientRuneKnowledge.usable());
        if (known.isEmpty()) {
            return null;
        }
        List<RunePattern> patterns = new ArrayList<>(known.size());
        for (RuneDefinition rune : known) {
            patterns.add(rune.activePattern());
        }
        // The tolerance is Double.MAX_VALUE so the recogniser always reports its closest pattern;
        // gating against the real tolerance happens below through the confidence ramp instead.
        RunePatternMatch match =
                RuneRecognizer.match(drawing, patterns, Double.MAX_VALUE, cfg.allowReversedRunes);
        if (match.id() == null) {
            return null;
        }
        // The matched id is a pattern id, so it has to be mapped back to a rune definition; a null
        // here means the id was not an active rune form.
        RuneDefinition rune = RuneDefinitionRegistry.byPattern(match.id());
        if (rune == null) {
            return null; // best-matched a pattern id that isn't one of the active rune forms
        }
        // Full confidence up to the tolerance, falling to zero at twice the tolerance.
        double tolerance = Math.max(1e-6, cfg.runeRecognitionTolerance);
        // Values above 1 for errors below the tolerance are expected here and are clamped away on
        // the next line.
        double confidence = 1.0 - (match.error() - tolerance) / tolerance;
        return new Guess(rune, (float) Math.max(0.0, Math.min(1.0, confidence)));
    }

    /** A best-guess rune and how confident the drawing looks (0..1, 1 = perfect). */
    public record Guess(RuneDefinition rune, float confidence) {}

    /**
     * Score the drawing against an explicit set of shape patterns, using the rune recognition
     * tolerance.
     */
    public RunePatternMatch recognisePattern(List<RunePattern> candidates) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        return RuneRecognizer.match(
                drawing, candidates, cfg.runeRecognitionTolerance, cfg.allowReversedRunes);
    }

    /**
     * Recognise the recast command rune. A miss when the player hasn't unlocked recast yet,
     * so it can never fire prematurely.
     */
    public RunePatternMatch recogniseCommand() {
        // Returning a failure with the worst possible error means callers comparing errors can
        // never prefer this miss over a real match.
        if (!ClientRuneKnowledge.canRecast()) {
            return RunePatternMatch.failure(Double.MAX_VALUE);
        }
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // The command pool's tolerance is the rune recognition tolerance scaled by
        // commandRecognitionStrictness, clamped to 0..1.
        double strictness = Math.max(0.0, Math.min(1.0, cfg.commandRecognitionStrictness));
        return RuneRecognizer.match(
                drawing,
                RunePatternRegistry.pool(RunePatternRegistry.Pool.COMMAND),
                cfg.runeRecognitionTolerance * strictness,
                cfg.allowReversedRunes);
    }

    public void render(
            GuiGraphics g, Font font, Component zonePrompt, int accentColor) {
        // The parchment is drawn larger than the zone and centred on it. For a size of 100, the
        // sheet is 134 pixels and starts 17 pixels above and left of the zone.
        int sheet = (int) (size * PARCHMENT_SCALE);
        int pX = x + size / 2 - sheet / 2;
        int pY = y + size / 2 - sheet / 2;
        // Blending is enabled only around the parchment blit and switched off again right after,
        // so later draws in this method do not inherit the blend state.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The UV region and texture size both equal PARCHMENT_TEXTURE_SIZE, so the whole texture
        // is stretched onto the sheet.
        g.blit(
                PARCHMENT,
                pX,
                pY,
                sheet,
                sheet,
                0.0F,
                0.0F,
                PARCHMENT_TEXTURE_SIZE,
                PARCHMENT_TEXTURE_SIZE,
                PARCHMENT_TEXTURE_SIZE,
                PARCHMENT_TEXTURE_SIZE);
        RenderSystem.disableBlend();

        // Magical circle over the parchment.
        MagicCircleRenderer.render(
                g,
                circleSeed,
                x + size / 2,
                y + size / 2,
                (int) (size * CIRCLE_SCALE),
                accentColor,
                1f,
                circleAgeSeconds());

        // The prompt sits at a fixed 42 pixels above the zone, independent of size.
        g.drawCenteredString(font, zonePrompt, x + size / 2, y - 42, 0xFFFFFFFF);
        for (RuneStroke stroke : drawing.strokes()) {
            List<RunePoint> pts = stroke.points();
            RuneRenderer.drawPath(g, pts, STROKE_COLOR, 3);
            // The last point of each stroke gets a 5-pixel square marker spanning from -2 to +3
            // around it; an empty stroke has no point to mark.
            if (!pts.isEmpty()) {
                RunePoint head = pts.get(pts.size() - 1);
                g.fill(
                        (int) head.x() - 2,
                        (int) head.y() - 2,
                        (int) head.x() + 3,
                        (int) head.y() + 3,
                        HEAD_COLOR);
            }
        }
    }

    // ================== static reference rendering ==================

    /**
     * Draw a row of small rune-shape glyphs to teach the player the rune set, one per manipulation,
     * each in its rune colour with its name beneath.
     *
     * <p>A rune the player neither knows nor can use is <b>not</b> shown; instead a dim <b>?</b>
     * sits in its slot. Each glyph is <em>animated</em>: the line "writes itself" in, then loops
     * after a brief hold (see {@link RuneRenderer#drawProgress}), which shows the stroke order, not
     * just the finished shape.
     *
     * @param centerX horizontal centre of the whole row
     * @param topY top edge for the glyphs
     */
    public static void renderRuneReference(
            GuiGraphics g, Font font, int centerX, int topY) {
        List<ManaManipulation> elements = List.copyOf(ManaManipulationRegistry.all());
        double progress = RuneRenderer.drawProgress();
        int spacing = 46;
        int glyph = 15;
        // Centres the row: with 4 elements and a spacing of 46, the row spans 184 pixels and the
        // first glyph centre sits at centerX - 69.
        int startX = centerX - (spacing * elements.size()) / 2 + spacing / 2;
        for (int i = 0; i < elements.size(); i++) {
            RuneDefinition rune = RuneDefinitionRegistry.forManipulation(elements.get(i));
            // A manipulation without a rune leaves its slot empty but still uses up its spacing,
            // so the other glyphs keep their positions.
            if (rune == null) {
                continue;
            }
            int cx = startX + i * spacing;
            // A rune is hidden only when it is neither known nor usable; either condition alone is
            // enough for it to be shown.
            if (!ClientRuneKnowledge.knows(rune) && !ClientRuneKnowledge.canUse(rune)) {
                // Unlearned: a faint "?" mystery, not a confusing blank square.
                g.drawCenteredString(
                        font,
                        Component.literal("?").withStyle(ChatFormatting.DARK_GRAY),
                        cx,
                        topY + glyph / 2 - 4,
                        0xFF505050);
                continue;
            }
            RuneRenderer.drawTemplateAnimated(
                    g,
                    rune.activePattern().template(),
                    cx,
                    topY + glyph / 2,
                    glyph,
                    rune.color(),
                    2,
                    progress);
            g.drawCenteredString(
                    font,
                    rune.displayName(),
                    cx,
                    topY + glyph + 1,
                    RuneRenderer.withAlpha(rune.color(), 255));
        }
        // The command rune row is placed 14 pixels below the bottom of the glyphs, using the same
        // progress value so both rows animate in step.
        renderCommandReference(g, font, centerX, topY + glyph + 14, progress);
    }

    /** Tint of the command-rune glyph ({@code 0xC9B26A}). */
    private static final int COMMAND_COLOR = 0xC9B26A;

    /**
     * Shows the <em>recast</em> command rune beneath the rune row, once learned: the rune
     * glyph in its own colour beside its translated name, or a dim <b>?</b> slot while locked.
     */
    private static void renderCommandReference(
            GuiGraphics g, Font font, int centerX, int topY, double progress) {
        RunePattern recast = RunePatternRegistry.get(CommandRunePatterns.RECAST);
        // A missing recast pattern draws nothing at all, not even the locked placeholder.
        if (recast == null) {
            return;
        }
        int glyph = 13;
        if (!ClientRuneKnowledge.canRecast()) {
            g.drawCenteredString(
                    font,
                    Component.literal("?").withStyle(ChatFormatting.DARK_GRAY),
                    centerX,
                    topY + glyph / 2 - 4,
                    0xFF505050);
            return;
        }
        Component name = Component.translatable("rune.mo_mana.recast");
        int nameW = font.width(name);
        int groupW = glyph + 4 + nameW;
        // The glyph and name are centred as one group: the glyph, a 4-pixel gap, then the text.
        // The glyph X is the centre of its own box.
        int glyphX = centerX - groupW / 2 + glyph / 2;
        RuneRenderer.drawTemplateAnimated(
                g, recast.template(), glyphX, topY + glyph / 2, glyph, COMMAND_COLOR, 2, progress);
        int textX = glyphX + glyph / 2 + 4;
        int textY = topY + glyph / 2;
        g.drawString(font, name, textX, textY - font.lineHeight / 2, RuneRenderer.withAlpha(COMMAND_COLOR, 255));
    }

    /**
     * Draw a row of animated rune-shape clues, centred on {@code centerX}, with {@code labels}
     * beneath each glyph. Each glyph reuses the same animation cycle as the rune reference (see
     * {@link RuneRenderer#drawProgress}).
     */
    public static void renderFormReference(
            GuiGraphics g, Font font, List<RunePattern> patterns,
            List<Component> labels, List<Integer> colors, int centerX, int bottomY) {
        int size = 20;
        int spacing = 76;
        // Same centring as the rune row. The patterns, labels and colors lists are indexed
        // together, so labels and colors must have at least as many entries as patterns.
        int startX = centerX - (spacing * patterns.size()) / 2 + spacing / 2;
        double progress = RuneRenderer.drawProgress();
        for (int i = 0; i < patterns.size(); i++) {
            int cx = startX + i * spacing;
            int color = colors.get(i);
            RuneRenderer.drawTemplateAnimated(
                    g, patterns.get(i).template(), cx, bottomY, size, color, 2, progress);
            g.drawCenteredString(
                    font, labels.get(i), cx, bottomY + size, RuneRenderer.withAlpha(color, 255));
        }
    }

}
