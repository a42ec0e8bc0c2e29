package dev.solbevan.mo_mana.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class KeyboardMixin {

	@Inject(method = "keyPress(JIIII)V", at = @At("HEAD"), cancellable = true)
	private void mo_mana$escapeCancelsComposition(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
		// Bail out before touching the client unless this is Escape and a gesture is active, so
		// ordinary key handling costs only two checks.
		if (key != InputConstants.KEY_ESCAPE || !CastingOverlay.hasActiveGesture()) {
			return;
		}
		var client = Minecraft.getInstance();
		// An open screen keeps its own Escape handling, and events from any other window are
		// ignored.
		if (client.screen != null || window != client.getWindow().getWindow()) {
			return;
		}
		// Only a press cancels the composition; every other Escape action (release, repeat)
		// is swallowed too, so none of them reach the pause menu while a composition is active.
		if (action == InputConstants.PRESS) {
			CastingOverlay.cancel();
		}
		// Cancelling at HEAD keeps vanilla from ever seeing the key, which would otherwise open
		// the pause menu.
		ci.cancel();
	}
}
