package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneAdvancements;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Detection point for the rune-advancement system: every advancement criterion granted to a player goes
 * through {@code award}. When a newly granted criterion leaves the advancement done, the rune and recast
 * unlock handlers are notified.
 */
@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementTrackerMixin {

    @Shadow
    private ServerPlayer player;

    @Shadow
    public abstract AdvancementProgress getOrStartProgress(AdvancementHolder advancement);

    @Inject(method = "award(Lnet/minecraft/advancements/AdvancementHolder;Ljava/lang/String;)Z",
            at = @At("RETURN"))
    private void mo_mana$learnFromAdvancement(AdvancementHolder advancement, String criterion,
                                              CallbackInfoReturnable<Boolean> cir) {
        // The return value is true only when this call newly granted the criterion, so repeated
        // awards never notify twice.
        if (!cir.getReturnValueZ() || player == null) {
            return;
        }
        // Checked after the grant, so only the criterion that completes the advancement fires the
        // handlers.
        if (getOrStartProgress(advancement).isDone()) {
            RuneAdvancements.onCompleted(player, advancement);
            RecastUnlock.onCompleted(player, advancement);
        }
    }
}
