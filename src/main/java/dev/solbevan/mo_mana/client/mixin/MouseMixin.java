package dev.solbevan.mo_mana.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a drawing area is shown, vanilla's camera turn is skipped and its gathered motion goes to
 * the pen instead.
 */
@Mixin(MouseHandler.class)
public abstract class MouseMixin {

	@Shadow
	private double accumulatedDX;

	@Shadow
	private double accumulatedDY;

	@Inject(method = "turnPlayer()V", at = @At("HEAD"), cancellable = true)
	private void mo_mana$penTakesMotion(CallbackInfo ci) {
		// While a drawing area is shown the motion moves the pen, and the camera stays still.
		if (!CastingOverlay.capturesMouseMotion()) {
			return;
		}
		CastingOverlay.movePen(this.accumulatedDX, this.accumulatedDY);
		// Cancelling also skips vanilla's own reset of the gathered motion. Without zeroing here,
		// the deltas would pile up and swing the camera once the overlay closes.
		this.accumulatedDX = 0;
		this.accumulatedDY = 0;
		ci.cancel();
	}

	@Inject(method = "onPress(JIII)V", at = @At("HEAD"), cancellable = true)
	private void mo_mana$penTakesLeftButton(long window, int button, int action, int modifiers, CallbackInfo ci) {
		// Only the left button belongs to the overlay; right-click still reaches the use key, which
		// casting and focus picking read.
		if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !CastingOverlay.capturesMouseButtons()) {
			return;
		}
		// Events from any other window are ignored, as in KeyboardMixin.
		if (window != Minecraft.getInstance().getWindow().getWindow()) {
			return;
		}
		// A press puts the pen down and a release lifts it; a consumed button never reaches
		// vanilla, so drawing does not attack or break blocks.
		if (CastingOverlay.handleLeftButton(action == InputConstants.PRESS)) {
			// When the overlay does not take the press, the click carries on to vanilla unchanged.
			ci.cancel();
		}
	}
}
