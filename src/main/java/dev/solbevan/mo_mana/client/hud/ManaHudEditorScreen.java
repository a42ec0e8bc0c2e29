/*
 * Lets the player move the mana bar by dragging it with the left mouse button or nudging it with
 * the arrow keys, while outlines preview where the bar, the block band and the draw key badge will
 * land. Each move turns pixel coordinates into the screen-space fractions that ManaHudConfig
 * stores, and the bar is redrawn from those fractions. The position is saved when a drag ends,
 * after each arrow press, and on Reset.
 */
package dev.solbevan.mo_mana.client.hud;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * A minimal edit mode for the mana HUD: drag the bar (or nudge it with the arrow keys)
 * to where it should sit; the position is saved when the drag ends.
 */
public class ManaHudEditorScreen extends Screen {
	/* Styling */
	private static final int DIM = 0x50000000;
	private static final int OUTLINE_BAR = 0xFF5C7CFF;
	private static final int OUTLINE_BLOCK = 0x60FFFFFF;

	/**
	 * Set only by a left click on the bar and cleared by a left release. The grab offsets keep the
	 * clicked point under the cursor, so the bar does not jump to the cursor's position.
	 */
	private boolean dragging;
	private double grabOffsetX;
	private double grabOffsetY;

	public ManaHudEditorScreen() {
		super(Component.translatable("screen.mo_mana.hud_editor"));
	}

	@Override
	protected void init() {
		int cx = this.width / 2;
		this.addRenderableWidget(Button.builder(Component.translatable("screen.mo_mana.hud_editor.reset"), button -> {
			ManaHudConfig.reset();
			ManaHudConfig.save();
		}).bounds(cx - 104, this.height - 28, 100, 20).build());
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
				.bounds(cx + 4, this.height - 28, 100, 20).build());
	}

	@Override
	public boolean isPauseScreen() {
		// Not pausing lets the game keep running behind the editor.
		return false;
	}

	@Override
	public void renderBackground(GuiGraphics context, int mouseX, int mouseY, float delta) {
		context.fill(0, 0, this.width, this.height, DIM);
	}

	@Override
	public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
		// The dim fill and the buttons are drawn first, so the outlines sit on top of them.
		super.render(context, mouseX, mouseY, delta);
		int x = ManaHudOverlay.originX(this.width);
		int y = ManaHudOverlay.originY(this.height);
		// The block band (which may sit above the bar near the bottom edge) and the bar itself.
		context.renderOutline(x, ManaHudOverlay.blockY(this.height, y), ManaHudOverlay.barWidth(), ManaHudOverlay.blockHeight(), OUTLINE_BLOCK);
		context.renderOutline(x - 1, y - 1, ManaHudOverlay.barWidth() + 2, ManaHudOverlay.barHeight() + 2, OUTLINE_BAR);
		// The DrawKeyBadge follows the bar, so show where it lands with the drag.
		if (DrawKeyBadge.visible()) {
			context.renderOutline(DrawKeyBadge.x(x) - 1, DrawKeyBadge.y(y) - 1,
					DrawKeyBadge.size() + 2, DrawKeyBadge.size() + 2, OUTLINE_BLOCK);
		}

		context.drawCenteredString(this.font, this.title, this.width / 2, 14, 0xFFFFFFFF);
		context.drawCenteredString(this.font, Component.translatable("screen.mo_mana.hud_editor.hint"), this.width / 2, 28, 0xFFA0A0A0);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button == 0 && this.overBar(mouseX, mouseY)) {
			this.dragging = true;
			// For example, with the bar at x=100 and a click at 130, the offset is 30, so dragging
			// to 200 moves the bar to 170.
			this.grabOffsetX = mouseX - ManaHudOverlay.originX(this.width);
			this.grabOffsetY = mouseY - ManaHudOverlay.originY(this.height);
			return true;
		}
		// Other clicks pass on so the Reset and Done buttons still respond.
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		if (this.dragging) {
			this.moveTo(mouseX - this.grabOffsetX, mouseY - this.grabOffsetY);
			return true;
		}
		return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (this.dragging && button == 0) {
			// The position is saved once on release rather than on every drag step.
			this.dragging = false;
			ManaHudConfig.save();
			return true;
		}
		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Nudge with the arrows for one-pixel alignment.
		int dx = keyCode == InputConstants.KEY_RIGHT ? 1 : keyCode == InputConstants.KEY_LEFT ? -1 : 0;
		int dy = keyCode == InputConstants.KEY_DOWN ? 1 : keyCode == InputConstants.KEY_UP ? -1 : 0;
		if (dx != 0 || dy != 0) {
			// The current position is read back in pixels so each press moves the bar one pixel.
			// For example, with maxX 315, position 100 becomes 101/315, which originX rounds back
			// to 101.
			int x = ManaHudOverlay.originX(this.width) + dx;
			int y = ManaHudOverlay.originY(this.height) + dy;
			this.moveTo(x, y);
			ManaHudConfig.save();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	private boolean overBar(double mouseX, double mouseY) {
		int x = ManaHudOverlay.originX(this.width);
		int y = ManaHudOverlay.originY(this.height);
		// The right and bottom edges are exclusive, so a bar 112 wide at x=100 covers 100 to 211.
		return mouseX >= x && mouseX < x + ManaHudOverlay.barWidth() && mouseY >= y && mouseY < y + ManaHudOverlay.barHeight();
	}

	private void moveTo(double pixelX, double pixelY) {
		// The minimum of 1 prevents a division by zero when the screen is no larger than the bar.
		// setPosition then clamps any negative or oversized fraction to the range 0 to 1.
		int maxX = Math.max(1, this.width - ManaHudOverlay.barWidth());
		int maxY = Math.max(1, this.height - ManaHudOverlay.barHeight());
		ManaHudConfig.setPosition(pixelX / maxX, pixelY / maxY);
	}
}
