package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.client.render.CastingCircleRenderer;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A brief, translucent full-size magic circle that pulses outward on the HUD. It reuses
 * {@link CastingCircleRenderer}'s colour and rotation; opacity eases in then out over 500&nbsp;ms.
 */
public final class CastCircleFlash {

    private static final long FADE_IN_MS = 60;
    private static final long FADE_OUT_MS = 440;
    private static final float PEAK_ALPHA = 0.60F;

    private static CastingPose circle;
    private static long startedAt;

    private CastCircleFlash() {}

    /** Starts a fresh flash from a network packet, replacing any in flight. */
    public static void accept(CastCircleFlashS2CPayload payload) {
        ManipulationTier[] tiers = ManipulationTier.values();
        // Clamps the packet's tier index into the enum's range, so a negative or oversized value
        // maps to the first or last tier instead of throwing.
        ManipulationTier tier = tiers[Math.max(0, Math.min(payload.tier(), tiers.length - 1))];
        circle = new CastingPose(CastStage.IDLE, true, payload.rune(), tier, payload.seed());
        startedAt = Util.getMillis();
    }

    public static void clear() {
        circle = null;
    }

    /** Draws the pulse this frame, or nothing when no flash is in flight. */
    public static void render(GuiGraphics context, float tickDelta) {
        if (circle == null) {
            return;
        }
        long elapsed = Util.getMillis() - startedAt;
        // Once the full 500 ms window has passed the pose is dropped, so later frames return at
        // the null check without reading the clock again.
        if (elapsed >= FADE_IN_MS + FADE_OUT_MS) {
            circle = null;
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Skips drawing without clearing, so the flash still expires on schedule while the GUI is
        // hidden or no world is loaded.
        if (client.player == null || client.level == null || client.options.hideGui) {
            return;
        }
        float alpha = opacity(elapsed) * PEAK_ALPHA;
        // Near-zero alpha at the very start and end of the curve is not worth a draw call.
        if (alpha <= 0.005F) {
            return;
        }
        int screenW = context.guiWidth();
        int screenH = context.guiHeight();
        MagicCircleRenderer.flash(
                context,
                circle.seed(),
                screenW / 2,
                screenH / 2,
                Math.round(Math.min(screenW, screenH) * 0.9F),
                CastingCircleRenderer.colourOf(circle),
                alpha,
                CastingCircleRenderer.rotation(client.player.tickCount + tickDelta));
    }

    /** Quick fade in, longer fade out. Package-private. */
    static float opacity(long elapsedMs) {
        if (elapsedMs < 0 || elapsedMs >= FADE_IN_MS + FADE_OUT_MS) {
            return 0.0F;
        }
        // At exactly 60 ms smoothstep(1) is 1, so both branches meet at full opacity with no jump.
        if (elapsedMs <= FADE_IN_MS) {
            return smoothstep(elapsedMs / (float) FADE_IN_MS);
        }
        return 1.0F - smoothstep((elapsedMs - FADE_IN_MS) / (float) FADE_OUT_MS);
    }

    private static float smoothstep(float t) {
        // Cubic ease with zero slope at t = 0 and t = 1; t = 0.5 gives 0.5.
        return t * t * (3.0F - 2.0F * t);
    }
}
