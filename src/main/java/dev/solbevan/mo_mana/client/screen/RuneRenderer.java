package dev.solbevan.mo_mana.client.screen;

import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** Hand-rolled 2D primitives + rune shape template rasterization for vanilla {@link GuiGraphics}. */
public final class RuneRenderer {

    /** Length of one replay cycle, in milliseconds. */
    private static final long DRAW_CYCLE_MS = 2200L;

    /** Fraction of the cycle spent drawing. The rest is a brief pause before looping. */
    private static final double DRAW_FRACTION = 0.7;

    private RuneRenderer() {}

    /** Draw a straight line via simple line stamping (no AA, but consistent with vanilla). */
    public static void drawLine(
            GuiGraphics g, double x1, double y1, double x2, double y2, int color, int thickness) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // One stamp per pixel along the longer axis keeps the line free of gaps at any slope. A
        // 3-by-4 line, for example, gets 4 steps and 5 stamps.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)));
        // For an even thickness, half rounds down, so the stamp extends one pixel further right
        // and down than left and up.
        int half = Math.max(1, thickness) / 2;
        // A zero-length segment would otherwise divide by zero in t, so it is drawn as a single
        // stamp.
        if (steps == 0) {
            g.fill(
                    (int) x1 - half,
                    (int) y1 - half,
                    (int) x1 - half + thickness,
                    (int) y1 - half + thickness,
                    color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            int px = (int) Math.round(x1 + dx * t);
            int py = (int) Math.round(y1 + dy * t);
            g.fill(px - half, py - half, px - half + thickness, py - half + thickness, color);
        }
    }

    /** Draw a connected path of points. */
    public static void drawPath(GuiGraphics g, List<RunePoint> points, int color, int thickness) {
        // A path with fewer than two points draws nothing.
        for (int i = 1; i < points.size(); i++) {
            RunePoint a = points.get(i - 1);
            RunePoint b = points.get(i);
            drawLine(g, a.x(), a.y(), b.x(), b.y(), color, thickness);
        }
    }

    /** Where the looping "draw the clue" animation is in its cycle, as {@code [0, 1]}. */
    public static double drawProgress() {
        // Maps wall-clock time into the cycle. At 2200 ms with a DRAW_FRACTION of 0.7, progress
        // reaches 1 after 1540 ms and holds there for the remaining 660 ms.
        double cycle = (System.currentTimeMillis() % DRAW_CYCLE_MS) / (double) DRAW_CYCLE_MS;
        return Math.min(1.0, cycle / DRAW_FRACTION);
    }

    /**
     * Draw a normalized template scaled around the given center, with the full shape visible
     * immediately.
     */
    public static void drawTemplate(
            GuiGraphics g,
            List<RunePoint> template,
            int centerX,
            int centerY,
            int size,
            int color,
            int thickness) {
        for (int i = 1; i < template.size(); i++) {
            RunePoint a = template.get(i - 1);
            RunePoint b = template.get(i);
            drawLine(
                    g,
                    centerX + a.x() * size,
                    centerY + a.y() * size,
                    centerX + b.x() * size,
                    centerY + b.y() * size,
                    color,
                    thickness);
        }
    }

    /**
     * Draw a normalized template that "writes itself" in along its points, looping after a brief
     * pause. The shape is always rendered faintly underneath so the whole rune silhouette stays
     * visible, while the completed segments are bright and a white head marks the travelling
     * pen-tip.
     *
     * @param progress how far through the cycle we are, in {@code [0, 1]} (see {@link
     *     #drawProgress()})
     */
    public static void drawTemplateAnimated(
            GuiGraphics g,
            List<RunePoint> template,
            int centerX,
            int centerY,
            int size,
            int color,
            int thickness,
            double progress) {
        // One point has no segment to animate, and the head lookups below need at least two
        // points.
        if (template.size() < 2) {
            return;
        }
        // Faint full silhouette so the rune is recognisable before it is fully drawn.
        drawTemplate(g, template, centerX, centerY, size, color & 0x00FFFFFF | (55 << 24), thickness);

        double t = Math.max(0.0, Math.min(1.0, progress));
        // Progress is spread evenly over segment count, not length, so short segments are drawn in
        // the same time as long ones. With 5 points and t = 0.6, total is 2.4, so 2 segments are
        // full and the third is 40% drawn.
        double total = t * (template.size() - 1);
        int fullSegments = (int) total;
        double frac = total - fullSegments;
        int bright = color & 0x00FFFFFF | (0xFF << 24);

        for (int i = 1; i <= fullSegments && i < template.size(); i++) {
            RunePoint a = template.get(i - 1);
            RunePoint b = template.get(i);
            drawLine(
                    g,
                    centerX + a.x() * size,
                    centerY + a.y() * size,
                    centerX + b.x() * size,
                    centerY + b.y() * size,
                    bright,
                    thickness);
        }

        // a travelling pen-tip on the segment currently being drawn.
        double headX;
        double headY;
        // At progress 1 every segment is complete and there is no next point to lerp toward, so
        // the head rests on the last point.
        if (fullSegments >= template.size() - 1) {
            RunePoint last = template.get(template.size() - 1);
            headX = centerX + last.x() * size;
            headY = centerY + last.y() * size;
        } else {
            RunePoint a = template.get(fullSegments);
            RunePoint b = template.get(fullSegments + 1);
            RunePoint pen = a.lerp(b, frac);
            headX = centerX + pen.x() * size;
            headY = centerY + pen.y() * size;
            drawLine(
                    g,
                    centerX + a.x() * size,
                    centerY + a.y() * size,
                    headX,
                    headY,
                    bright,
                    thickness);
        }
        // The head is a square of side 2 * head + 1 centred on the pen tip, so it is always wider
        // than the line itself.
        int head = Math.max(1, thickness);
        g.fill((int) headX - head, (int) headY - head, (int) headX + head + 1, (int) headY + head + 1, 0xFFFFFFFF);
    }

    /** Replace the alpha byte of a packed ARGB color with {@code alpha}. */
    public static int withAlpha(int argb, int alpha) {
        // Only the low 8 bits of alpha are used, so any value outside 0..255 wraps instead of
        // spilling into the colour bits.
        return (alpha & 0xFF) << 24 | (argb & 0x00FFFFFF);
    }

    /** Draw a rectangle outline {@code thickness} pixels thick. */
    public static void drawBorder(
            GuiGraphics g, int x, int y, int w, int h, int color, int thickness) {
        // The corners are filled twice by overlapping edges; with a translucent colour they will
        // look darker.
        g.fill(x, y, x + w, y + thickness, color);
        g.fill(x, y + h - thickness, x + w, y + h, color);
        g.fill(x, y, x + thickness, y + h, color);
        g.fill(x + w - thickness, y, x + w, y + h, color);
    }
}
