package dev.solbevan.mo_mana.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.HeldSpell;
import dev.solbevan.mo_mana.client.ClientCastingManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.ClientPreparedSpell;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellNames;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The mana HUD:
 *
 * <ul>
 *   <li><b>The mana bar</b> — a tinted fill plate under a frame, with the current mana,
 *       the debt, or the infinite marker as its label.
 *   <li><b>The block band</b> — the held spell's readout, below the bar when it fits
 *       there, above it otherwise (see {@link #blockY}).
 *   <li><b>The draw key badge</b> beside the bar (see {@link DrawKeyBadge}).
 * </ul>
 *
 * <p>The bar's position comes from {@link ManaHudConfig} and is edited in
 * {@link ManaHudEditorScreen}.
 */
public final class ManaHudOverlay {
	/* Textures */
	// The bar in two parts: the frame art and a white fill that is tinted by state and
	// clipped to the current mana share.
	private static final ResourceLocation FRAME = MoMana.id("textures/gui/mana_bar/frame.png");
	private static final ResourceLocation FILL = MoMana.id("textures/gui/mana_bar/fill.png");
	// Full texture size, shared by both parts.
	private static final int TEXTURE_WIDTH = 64;
	private static final int TEXTURE_HEIGHT = 16;
	// The fill channel spans x=3..61 of the 64px texture.
	private static final int CHANNEL_LEFT = 3;
	private static final int CHANNEL_RIGHT = 61;

	/* Geometry */
	// The bar at 1.75x its texture size.
	private static final int BAR_WIDTH = TEXTURE_WIDTH * 7 / 4;
	private static final int BAR_HEIGHT = TEXTURE_HEIGHT * 7 / 4;
	// The block band (preparation readout) sits below the bar.
	private static final int BLOCK_GAP = 4;
	// Lines drawn in the block band: held spell, cast prompt, unaffordable warning.
	private static final int BLOCK_LINES = 3;
	private static final int LINE_HEIGHT = 10;
	/**
	 * 3 * 10 + 4 = 34. The gap is counted in the band's height, and blockY also uses it to step
	 * above the bar.
	 */
	private static final int BLOCK_HEIGHT = BLOCK_LINES * LINE_HEIGHT + BLOCK_GAP;

	/* Styling */
	// Fill tints by state; the frozen cue is a sheen laid over the fill.
	private static final int COLOR_MANA = 0x3A8FD8;
	private static final int COLOR_DEBT = 0xB01818;
	private static final int COLOR_INFINITE = 0xC060FF;
	private static final int COLOR_FROZEN = 0xBFE6FF;

	/* Fonts & text */
	private static final int TEXT_MANA = 0xFFFFFFFF;
	private static final int TEXT_INFINITE = 0xFFB388FF;
	private static final int TEXT_FROZEN = 0xFFBFE6FF;
	private static final int TEXT_DEBT = 0xFFFF6B6B;

	/* State & behaviour */
	private static final long FLASH_MS = 400L;
	private static long flashUntilMs;
	private static int flashColor;

	private ManaHudOverlay() {
	}

	/**
	 * Flashes the fill plate briefly in a colour chosen by the feedback {@code kind}, laid over
	 * whatever tint the bar otherwise shows.
	 */
	public static void flash(byte kind) {
		// Any code other than 1, 2 or 3 falls to the last colour.
		flashColor = switch (kind) {
			case MoManaNetworking.FEEDBACK_REJECTED -> 0x808080;
			case MoManaNetworking.FEEDBACK_CATASTROPHE -> 0xFF2020;
			case MoManaNetworking.FEEDBACK_PREPARED -> 0xC060FF;
			default -> 0x60D0FF;
		};
		// The flash uses wall-clock millis and is compared with the same clock in renderManaBar.
		flashUntilMs = System.currentTimeMillis() + FLASH_MS;
	}

	public static void render(GuiGraphics context) {
		Minecraft client = Minecraft.getInstance();
		// Checked before any drawing, so hiding the GUI also hides the badge and the block band.
		if (client.player == null || client.options.hideGui) {
			return;
		}

		int barX = originX(context.guiWidth());
		int barY = originY(context.guiHeight());

		// The DrawKeyBadge and the block band draw even when the bar itself is hidden.
		if (showsManaBar()) {
			renderManaBar(context, client, barX, barY);
		}

		DrawKeyBadge.render(context, client, barX, barY);
		renderPreparedSpell(context, client, barX, blockY(context.guiHeight(), barY));
	}

	/**
	 * Whether the mana bar itself draws; {@code false} when {@link ManaCompat} defers it.
	 */
	public static boolean showsManaBar() {
		return !ManaCompat.deferred();
	}

	/**
	 * Width of the bar in GUI pixels.
	 */
	public static int barWidth() {
		return BAR_WIDTH;
	}

	/**
	 * Height of the bar in GUI pixels.
	 */
	public static int barHeight() {
		return BAR_HEIGHT;
	}

	/**
	 * Height of the preparation-readout block band, including its gap.
	 */
	public static int blockHeight() {
		return BLOCK_HEIGHT;
	}

	/**
	 * Top of the preparation-readout block band for a bar anchored at {@code barY} on a screen
	 * {@code scaledHeight} tall. Prefers the band below the bar, flipping it above the bar when
	 * it would run off the bottom and there is room above. Shared by the HUD and the edit
	 * screen's preview.
	 */
	public static int blockY(int scaledHeight, int barY) {
		int below = barY + BAR_HEIGHT + BLOCK_GAP;
		// The gap is left out of the fit test because 'below' already includes it.
		boolean fitsBelow = below + BLOCK_LINES * LINE_HEIGHT <= scaledHeight;
		int above = barY - BLOCK_HEIGHT;
		// When neither side fits, the band stays below the bar and may run off the bottom.
		return fitsBelow || above < 0 ? below : above;
	}

	/**
	 * The bar's left edge in GUI pixels on a screen {@code scaledWidth} wide.
	 */
	public static int originX(int scaledWidth) {
		// The fraction scales the free space, not the full width, so x = 1 puts the bar flush with
		// the right edge. A screen narrower than the bar pins it at 0.
		return (int) Math.round(ManaHudConfig.get().x * Math.max(0, scaledWidth - BAR_WIDTH));
	}

	/**
	 * The bar's top edge in GUI pixels on a screen {@code scaledHeight} tall.
	 */
	public static int originY(int scaledHeight) {
		return (int) Math.round(ManaHudConfig.get().y * Math.max(0, scaledHeight - BAR_HEIGHT));
	}

	/**
	 * Whether regeneration is shown as frozen: freeze option on, infinite mode off, a spell
	 * pending (composing or held), and mana below cap.
	 */
	private static boolean regenFrozen() {
		if (!MoManaConfig.get().mana.freezeRegenWhileSpellPending
				|| ClientManaState.isInfinite()) {
			return false;
		}
		boolean pending = ClientCastingManager.isComposing() || ClientPreparedSpell.isPresent();
		return pending && ClientManaState.current() < ClientManaState.max();
	}

	private static void renderManaBar(GuiGraphics context, Minecraft client, int barX, int barY) {
		double current = ClientManaState.current();
		// Guard against a zero cap before dividing.
		double max = Math.max(1, ClientManaState.max());
		double maxDebt = Math.max(1, ClientManaState.maxDebt());

		// The fill level across the channel: the mana share, or the debt share while in debt.
		boolean inDebt = current < 0;
		boolean frozen = regenFrozen();
		float fraction;
		int fillColor;
		if (inDebt) {
			// Debt is filled as a share of the debt limit, clamped at full. This branch comes
			// before the infinite check, so debt wins.
			fraction = (float) Math.min(1, -current / maxDebt);
			fillColor = COLOR_DEBT;
		} else if (ClientManaState.isInfinite()) {
			fraction = 1f;
			fillColor = COLOR_INFINITE;
		} else {
			fraction = (float) Math.min(1, current / max);
			fillColor = COLOR_MANA;
		}

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		// Drawn at texture size, scaled 1.75x as one.
		PoseStack stack = context.pose();
		stack.pushPose();
		stack.translate(barX, barY, 0);
		float scale = 7f / 4f;
		stack.scale(scale, scale, 1f);
		plate(context, FRAME, TEXTURE_WIDTH, 0xFFFFFF, 1f);
		// The fill stops at the channel: a fraction of 0.5 gives round(lerp(0.5, 3, 61)) = 32. A
		// cut at the left edge means the bar is empty, and the fill is skipped.
		int cut = Math.round(Mth.lerpInt(fraction, CHANNEL_LEFT, CHANNEL_RIGHT));
		if (cut > CHANNEL_LEFT) {
			plate(context, FILL, cut, fillColor, 1f);
			// The sheen has to draw after the fill plate, so it lands on top of it.
			renderFillSheen(context, cut, fillColor, Util.getMillis());
		}
		if (frozen && cut > CHANNEL_LEFT) {
			// The frozen cue: a cooler sheen laid over the fill.
			plate(context, FILL, cut, COLOR_FROZEN, 0.3f);
		}
		// The flash covers the whole plate and fades out.
		long now = System.currentTimeMillis();
		if (now < flashUntilMs) {
			plate(context, FILL, TEXTURE_WIDTH, flashColor,
					0.65f * (flashUntilMs - now) / FLASH_MS);
		}
		// Reset the colour so the text below draws untinted.
		context.setColor(1f, 1f, 1f, 1f);
		stack.popPose();
		RenderSystem.disableBlend();

		// The mana icon and its label, centred together on the plate's top part.
		Component label;
		int color;
		if (inDebt) {
			label = Component.translatable("hud.mo_mana.debt")
					.append(" ").append(String.valueOf(Math.round(-current)));
			color = TEXT_DEBT;
		} else if (ClientManaState.isInfinite()) {
			label = Component.translatable("hud.mo_mana.infinite");
			color = TEXT_INFINITE;
		} else {
			label = Component.literal(Math.round(current) + "/" + Math.round(max));
			color = TEXT_MANA;
		}
		if (frozen) {
			// The frozen cue in words as well.
			label = label.copy().append(Component.literal(" ").append(Component.translatable("hud.mo_mana.frozen"))
					.withStyle(style -> style.withColor(TEXT_FROZEN)));
		}
		int sigilSize = 9;
		// The centre is measured in screen pixels, so it is multiplied by the same 1.75 scale the
		// pose used. Six texture rows down is about 11px.
		int centerX = barX + Math.round(TEXTURE_WIDTH / 2f * scale);
		int centerY = barY + Math.round(6 * scale);
		int gap = 1;
		int labelW = client.font.width(label);
		int groupW = sigilSize + gap + labelW;
		int groupX = centerX - groupW / 2;
		RenderSystem.enableBlend();
		context.blit(MANA_ICON, groupX, centerY - sigilSize / 2, sigilSize, sigilSize, 0f, 0f, 16, 16, 16, 16);
		RenderSystem.disableBlend();
		int textX = groupX + sigilSize + gap;
		context.drawString(client.font, label, textX, centerY - client.font.lineHeight / 2, color);
	}

	private static final ResourceLocation MANA_ICON = MoMana.id("textures/gui/mana_icon.png");

	// The fill's sheen: a softly pulsing brighter layer, and a periodic highlight band
	// that sweeps across the channel.
	private static void renderFillSheen(GuiGraphics context, int cut, int base, long nowMs) {
		// A brighter companion of the fill hue: each channel pulled partway to 255, so it
		// brightens without shifting the hue.
		int topColor = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int channel = (base >> shift) & 0xFF;
			// Mixing each channel 65% toward 255 turns 0x3A into about 0xB8.
			topColor |= Math.round(Mth.lerpInt(0.65f, channel, 255)) << shift;
		}
		// The pulse runs from 0.05 to 0.15 alpha, with a period of about 1.05 s.
		float pulse = 0.10f + 0.05f * (float) Math.sin(nowMs * 0.006);
		plate(context, FILL, cut, topColor, pulse);
		// The sweep runs during the first part of each cycle, fading in and out.
		float sweep = 0.45f;
		float t = (nowMs % 2800L) / 2800f; // one cycle per 2.8s
		// For the remaining 55% of each 2.8 s cycle there is no sweep, only the steady pulse.
		if (t >= sweep) return;
		float phase = t / sweep;                 // 0 → 1 across the travel
		float env = (float) Math.sin(Math.PI * phase); // 0 → 1 → 0, the fade in/out
		int band = CHANNEL_RIGHT - CHANNEL_LEFT;   // 58
		// 58 / 5 = 11px wide, and it travels from x=3 to x=50.
		int slashW = Math.max(4, band / 5);
		int startX = CHANNEL_LEFT + (int) (phase * (band - slashW));
		// For the 11px band this is 10 stripes of about 1px each, fading by a sine across the
		// stripe index.
		int stripes = Mth.clamp(slashW, 3, 10);
		for (int i = 0; i < stripes; i++) {
			int x1 = startX + i * slashW / stripes;
			// Stripes are clipped to the cut, so the highlight never shows past the current fill.
			int x2 = Math.min(cut, startX + (i + 1) * slashW / stripes);
			if (x2 <= x1) continue; // this slice lies beyond the current fill
			// Brightest in the middle of the band.
			float alpha = 0.55f * env * (float) Math.sin(Math.PI * (i + 0.5f) / stripes);
			context.setColor(
					((topColor >> 16) & 0xFF) / 255f,
					((topColor >> 8) & 0xFF) / 255f,
					(topColor & 0xFF) / 255f, alpha);
			// The u coordinate equals x, so each slice samples the texture columns under it.
			context.blit(FILL, x1, 0, x1, 0f, x2 - x1, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
		}
	}

	/**
	 * Draws {@code width} pixels of a texture at the origin, dyed by {@code rgb}, in the
	 * current pose.
	 */
	private static void plate(GuiGraphics context, ResourceLocation plane, int width, int rgb, float alpha) {
		// Alpha is clamped because callers pass computed values, such as the flash fade.
		context.setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, Mth.clamp(alpha, 0f, 1f));
		context.blit(plane, 0, 0, 0f, 0f, width, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
	}

	/**
	 * The held spell's readout: its name and committed mana, then the cast key prompt
	 * (with the queue count), then a warning when the spell can't be afforded.
	 */
	private static void renderPreparedSpell(GuiGraphics context, Minecraft client, int barX, int y) {
		if (!ClientPreparedSpell.isPresent()) {
			return;
		}
		RuneDefinition rune = ClientPreparedSpell.rune();
		SpellForm form = ClientPreparedSpell.form();
		// A held spell whose rune or form can't be resolved draws nothing, rather than a partial
		// readout.
		if (rune == null || form == null) {
			return;
		}
		double composed = ClientPreparedSpell.committedMana();

		// The locked tier if there is one, otherwise the tier the committed mana reaches.
		ManipulationTier tier = ClientPreparedSpell.lockedTier() != null
				? ClientPreparedSpell.lockedTier()
				: ClientManaState.thresholds().tierFor(composed);
		// A wager is a spend above the current mana. It is shown in red but is still castable
		// until it exceeds maximumCastable.
		boolean wager = composed > ClientManaState.current();
		boolean unaffordable = composed > ClientManaState.maximumCastable();

		// "Held", the spell name in its rune colour, then the committed mana (red when it
		// exceeds the current mana).
		Component readout = Component.empty()
				.append(Component.translatable("hud.mo_mana.held").withStyle(ChatFormatting.DARK_GRAY)).append(" ")
				.append(SpellNames.name(rune, tier, form).copy()
						.withStyle(style -> style.withColor(rune.color(tier))))
				.append(Component.literal(" " + Math.round(composed))
						.withStyle(wager ? ChatFormatting.RED : ChatFormatting.AQUA));
		int recastChain = ClientPreparedSpell.recastChain();
		if (recastChain > 0) {
			readout = readout.copy().append(Component.literal(" ").append(Component.translatable("hud.mo_mana.recast_depth", recastChain)).withStyle(ChatFormatting.GOLD));
		}
		context.drawString(client.font, readout, barX, y, 0xFFFFFFFF);

		// The cast key: the mod's cast binding, or the use key when it is unbound.
		Component castKey = MoManaKeybinds.CAST.isUnbound()
				? client.options.keyUse.getTranslatedKeyMessage()
				: MoManaKeybinds.CAST.getTranslatedKeyMessage();
		Component prepLine = Component.translatable("hud.mo_mana.cast_with", castKey).withStyle(ChatFormatting.DARK_GRAY);
		int queued = ClientPreparedSpell.queuedCount();
		// The queue count shows as soon as a queue is requested, even while still at 0, against
		// the HeldSpell.MAX_QUEUED limit.
		if (queued > 0 || ClientCastingManager.queueRequested()) {
			prepLine = prepLine.copy().append(Component.literal(" · ")).append(
					Component.translatable("hud.mo_mana.queued_count", queued, HeldSpell.MAX_QUEUED).withStyle(ChatFormatting.RED));
		}
		context.drawString(client.font, prepLine, barX, y + LINE_HEIGHT, 0xFF808080);

		// The shortfall warning.
		if (unaffordable) {
			context.drawString(client.font, Component.translatable("hud.mo_mana.unaffordable").withStyle(ChatFormatting.DARK_RED),
					barX, y + 2 * LINE_HEIGHT, 0xFFFF5555);
		}
	}

}
