/*
 * Cancels Minecraft's startUseItem at its very start whenever CastInput.suppressUse() returns
 * true, so the ordinary item-use action does not run on that press; otherwise vanilla use proceeds
 * unchanged.
 */
package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.CastInput;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {

	@Inject(method = "startUseItem()V", at = @At("HEAD"), cancellable = true)
	private void mo_mana$castInsteadOfUsing(CallbackInfo ci) {
		if (CastInput.suppressUse()) {
			ci.cancel();
		}
	}
}
