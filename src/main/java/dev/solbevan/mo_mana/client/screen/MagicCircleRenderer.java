package dev.solbevan.mo_mana.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.render.CircleGloss;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Shared renderer for the magic circles. */
public final class MagicCircleRenderer {

    /** Every circle artwork (see {@code textures/gui/magic_circles/}). */
    private static final List<ResourceLocation> CIRCLES = List.of(
            circle("ancient_256"), circle("astral_256"), circle("graph_256"),
            circle("grate_256"), circle("tech_256"));

    /** Edge length of the textures on disk (see {@code textures/gui/magic_circles/}). */
    private static final int TEXTURE_SIZE = 256;

    /** Ambient drift rate (degrees/second). The outer ring spins one way, the inner one the
     * other. */
    private static final float IDLE_SPIN = 6F;
    private static final float INNER_SPIN = -11F;

    /** Length of the open animation in seconds. */
    public static final float INTRO_SECONDS = 0.55F;

    /** The intro's rotation sweep: each ring starts this many degrees round from where it ends
     * up, so the opening frames visibly turn instead of merely growing. */
    private static final float INTRO_SWEEP = 150F;

    /** The intro's zoom: the circle starts this many times its resting size. */
    private static final float INTRO_SCALE = 1.7F;

    private MagicCircleRenderer() {}

    private static ResourceLocation circle(String name) {
        return MoMana.id("textures/gui/magic_circles/" + name + ".png");
    }

    /** The outer circle for a seed. Stable per seed. */
    public static ResourceLocation pick(long seed) {
        // floorMod keeps the index non-negative even when the mixed seed is negative, so any seed
        // maps to one of the five artworks.
        return CIRCLES.get((int) Math.floorMod(mix(seed), (long) CIRCLES.size()));
    }

    /** The inner circle for a seed, chosen independently of (and always different from) the
     * outer one. */
    public static ResourceLocation pickInner(long seed) {
        // The seed is offset before mixing so the inner pick does not simply repeat the outer one;
        // a collision is resolved by stepping to the next artwork.
        int index = (int) Math.floorMod(mix(seed * 31 + 17), (long) CIRCLES.size());
        ResourceLocation inner = CIRCLES.get(index);
        // Stepping by one with wrap-around always lands on a different entry because the list
        // holds more than one artwork.
        if (inner.equals(pick(seed))) inner = CIRCLES.get((index + 1) % CIRCLES.size());
        return inner;
    }

    /** @param size the circle's diameter in GUI pixels */
    public static void render(GuiGraphics context, long seed, int centerX, int centerY, int size,
                              int rgb, float opacity, float ageSeconds) {
        // The open animation: shrink in from INTRO_SCALE x with an ease-out curve.
        float intro = Mth.clamp(ageSeconds / INTRO_SECONDS, 0F, 1F);
        // Cubic ease-out: at intro 0.5 this gives 1 - 0.125 = 0.875, so most of the zoom and sweep
        // happen early.
        float eased = 1F - (1F - intro) * (1F - intro) * (1F - intro);
        float fade = eased * opacity;
        // A nearly invisible circle is skipped entirely, which also leaves blend state untouched
        // before the intro starts.
        if (fade <= 0.005F) return;
        // Scale runs from 1.7 at the first frame to 1.0 once the intro finishes.
        float introScale = Mth.lerp(eased, INTRO_SCALE, 1F);
        // Leftover spin from the intro sweep — each ring turns from displaced to resting.
        float introSpin = (1F - eased) * INTRO_SWEEP;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        long now = Util.getMillis();
        ring(context, pick(seed), centerX, centerY, size, rgb, fade,
                introScale, ageSeconds * IDLE_SPIN + introSpin, now, seed);
        // The inner ring is 62% of the outer diameter and drawn at 65% of its opacity; the intro
        // spin is subtracted so it unwinds opposite to the outer ring.
        ring(context, pickInner(seed), centerX, centerY, (int) (size * 0.62F), rgb, fade * 0.65F,
                introScale, ageSeconds * INNER_SPIN - introSpin, now, seed);
        // The tint is global draw state, so it is reset to white before returning or later GUI
        // draws would inherit the circle's colour.
        context.setColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    /** A single outer circle at a given rotation, with the gloss layer on top — sweeps
     * travelling round the ring plus a slow in-place pulse. */
    public static void flash(GuiGraphics context, long seed, int centerX, int centerY, int size,
                             int rgb, float alpha, float degrees) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        ring(context, pick(seed), centerX, centerY, size, rgb, alpha, 1F, degrees,
                Util.getMillis(), seed);
        context.setColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    /** The fixed badge artwork. */
    public static ResourceLocation badgeCircle() {
        return circle("ancient_256");
    }

    /** The badge circle: the tinted plate plus a pulsing highlight pass. */
    public static void badge(GuiGraphics context, int centerX, int centerY, int size,
                             int rgb, float alpha, float degrees) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        ResourceLocation texture = badgeCircle();
        var matrices = context.pose();
        matrices.pushPose();
        place(matrices, centerX, centerY, size, 1F, degrees);
        tint(context, rgb, alpha); // the resting tone
        plate(context, texture);
        // The lit layer on top, pulsing in place.
        tint(context, CircleGloss.tint(rgb, 0.65F), alpha
                * CircleGloss.pulse(Util.getMillis(), 0L));
        plate(context, texture);
        matrices.popPose();
        context.setColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    /** The shared transform: move to the center, turn by the given degrees, scale the texture
     * to the asked size (times the intro scale) and center it. Callers own the push/pop. */
    private static void place(PoseStack matrices, int centerX,
                              int centerY, int size, float introScale, float degrees) {
        matrices.translate(centerX, centerY, 0F);
        matrices.mulPose(Axis.ZP.rotationDegrees(degrees));
        // Example: a 128-pixel circle at intro scale 1.7 gives zoom 128 / 256 * 1.7 = 0.85.
        float zoom = size / (float) TEXTURE_SIZE * introScale;
        matrices.scale(zoom, zoom, 1F);
        // Shifting by half the texture after scaling puts the texture's centre on the rotation
        // point, so the ring turns about its middle.
        matrices.translate(-TEXTURE_SIZE / 2F, -TEXTURE_SIZE / 2F, 0F);
    }

    /** One full-size plate in identity texture space on an already-transformed context. */
    private static void plate(GuiGraphics context, ResourceLocation texture) {
        context.blit(texture, 0, 0, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE,
                TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /** Set the draw tint for the next plate. */
    private static void tint(GuiGraphics context, int rgb, float alpha) {
        context.setColor((rgb >> 16 & 0xFF) / 255F, (rgb >> 8 & 0xFF) / 255F,
                (rgb & 0xFF) / 255F, Mth.clamp(alpha, 0F, 1F));
    }

    /** One circle in one matrix push/pop: the tinted plate, a pulsing highlight plate on top,
     * then the shimmer slices, each re-drawing only its vertical strip of the texture with the
     * sweep's brightness. */
    private static void ring(GuiGraphics context, ResourceLocation texture, int centerX,
                             int centerY, int size, int rgb, float alpha, float introScale,
                             float degrees, long now, long seed) {
        var matrices = context.pose();
        matrices.pushPose();
        place(matrices, centerX, centerY, size, introScale, degrees);

        tint(context, rgb, alpha);
        plate(context, texture);

        int brightRgb = CircleGloss.tint(rgb, 0.65F);
        // Second pass over the same plate with a brighter tint; its alpha pulses over time from
        // the seed.
        tint(context, brightRgb, alpha * CircleGloss.pulse(now, seed));
        plate(context, texture);

        int slices = 24;
        for (int i = 0; i < slices; i++) {
            float add = CircleGloss.sweep((i + 0.5F) / slices, now, seed);
            // Slices whose sweep brightness is negligible are not drawn at all.
            if (add <= 0.005F) continue;
            // Integer division spreads 256 texels over 24 slices as strips 10 or 11 wide, and
            // consecutive u0/u1 values share edges so no column is skipped or drawn twice.
            int u0 = i * TEXTURE_SIZE / slices;
            int u1 = (i + 1) * TEXTURE_SIZE / slices;
            tint(context, brightRgb, alpha * add);
            context.blit(texture, u0, 0, u0, 0, u1 - u0, TEXTURE_SIZE,
                    TEXTURE_SIZE, TEXTURE_SIZE);
        }
        matrices.popPose();
    }

    /** Scrambles close seeds into well-spread bits for picking. */
    private static long mix(long value) {
        // Multiply, xor-shift, multiply, xor-shift: each step folds high bits into low ones so
        // neighbouring seeds land on unrelated indices.
        value *= 0x9E3779B97F4A7C15L;
        value ^= value >>> 29;
        value *= 0xBF58476D1CE4E5B9L;
        return value ^ (value >>> 32);
    }
}
