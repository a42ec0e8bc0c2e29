package dev.solbevan.mo_mana.client.hud;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.mo_mana.client.ClientCastingManager;
import dev.solbevan.mo_mana.client.ClientPreparedSpell;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The compose key's badge beside the mana bar. While a spell is held it shows the
 * shift key instead of the compose key.
 */
public final class DrawKeyBadge {
	/* Geometry */
	// The badge's square size, and its distance from the bar.
	private static final int SIZE = 26;
	private static final int GAP = 4;

	/* Layout */
	private static final float INNER_SHARE = 0.55f;
	private static final float SPIN = 4f;

	/* Styling */
	private static final int CIRCLE_COLOR = 0x8FC4F0;
	private static final float CIRCLE_ALPHA = 0.85f;
	private static final int TEXT_COLOR = 0xFFFFFFFF;

	private DrawKeyBadge() {}

	/**
	 * Both the HUD and the editor's outline use this, so the outline shows only when the badge
	 * would draw.
	 */
	public static boolean visible() {
		return ManaHudConfig.get().showDrawKeyBadge && !MoManaKeybinds.COMPOSE.isUnbound() && !ClientCastingManager.isComposing();
	}

	/**
	 * The badge's square size, for outlines.
	 */
	public static int size() {
		return SIZE;
	}

	/**
	 * Its left edge: to the left of the bar by default ({@code barX} is the bar's own
	 * corner), but flipped to the bar's right when there is no room on the left.
	 */
	public static int x(int barX) {
		int base = barX - GAP - SIZE;
		// The flip checks only the left edge; the right-hand spot is used as is, even if it runs
		// past the screen's right edge.
		return base >= 0 ? base : barX + ManaHudOverlay.barWidth() + GAP;
	}

	/**
	 * Centred on the bar vertically.
	 */
	public static int y(int barY) {
		// Integer division rounds toward zero; with a 26px badge beside the 28px bar this is (28 -
		// 26) / 2 = 1, so the badge sits one pixel below the bar's top.
		return barY + (ManaHudOverlay.barHeight() - SIZE) / 2;
	}

	/**
	 * Draws the badge next to the bar anchored at {@code (barX, barY)}.
	 */
	public static void render(GuiGraphics context, Minecraft client, int barX, int barY) {
		if (!visible()) {
			return;
		}
		int cx = x(barX) + SIZE / 2;
		int cy = y(barY) + SIZE / 2;
		// Slow spin: four degrees per second.
		float spin = (Util.getMillis() % 360_000L) / 1000f * SPIN;
		boolean holding = ClientPreparedSpell.isPresent();
		boolean queueing = ClientCastingManager.queueRequested();
		// Red ring while a spell is held.
		int ring = holding ? 0xFF5555 : CIRCLE_COLOR;
		MagicCircleRenderer.badge(context, cx, cy, SIZE, ring, CIRCLE_ALPHA, spin);

		// While holding (and not queueing) the shift key is shown; otherwise the compose key.
		// While queueing, the key name moves up to make room for the queue label.
		Component glyph = holding && !queueing
				? client.options.keyShift.getTranslatedKeyMessage()
				: MoManaKeybinds.COMPOSE.getTranslatedKeyMessage();
		int keyWidth = client.font.width(glyph);
		final int keyHeight = client.font.lineHeight;
		float inner = SIZE * INNER_SHARE;
		// Shrinks only to fit: the key name fills at most 55% of the badge, which is 14.3px of 26,
		// and is never scaled up. The max(1, ...) guards an empty name.
		float scale = Math.min(1f, inner / Math.max(1, keyWidth));
		// The shift prompt is drawn at double size.
		if (holding && !queueing) {
			// The doubling comes after the fit, so the shift key's name can reach twice the inner
			// width.
			scale *= 2f;
		}

		PoseStack stack = context.pose();
		stack.pushPose();
		// Translating to the centre first makes the scale pivot on the badge's centre rather than
		// its corner.
		stack.translate(cx, cy - (queueing ? 3 : 0), 0);
		stack.scale(scale, scale, 1f);
		// Offsets are in unscaled font units, because the pose scale is applied after them.
		context.drawString(client.font, glyph, -keyWidth / 2, -keyHeight / 2, TEXT_COLOR);
		stack.popPose();

		// The queue label, small, under the key name.
		if (queueing) {
			Component wait = Component.translatable("hud.mo_mana.queue");
			int waitWidth = client.font.width(wait);
			// Capped at 0.55 and fitted to 19.5 unscaled pixels, so a long translation shrinks
			// instead of overflowing the ring.
			float small = Math.min(0.55f, 19.5f / Math.max(1, waitWidth));
			stack.pushPose();
			stack.translate(cx, cy + 3, 0);
			stack.scale(small, small, 1f);
			context.drawString(client.font, wait, -waitWidth / 2, 0, TEXT_COLOR);
			stack.popPose();
		}
	}
}
