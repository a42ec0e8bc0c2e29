/** Stand-in for RPGMana's tick hook (not served here): a player's pool regains its regen attribute each tick. */
package com.cleannrooster.rpgmana.mixin;

import com.cleannrooster.rpgmana.api.ManaInterface;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    @Inject(method = "tick()V", at = @At("TAIL"))
    private void rpgmana$regenerate(CallbackInfo ci) {
        if ((Object) this instanceof ManaInterface pool) pool.spendMana(-pool.getManaRegen());
    }
}
