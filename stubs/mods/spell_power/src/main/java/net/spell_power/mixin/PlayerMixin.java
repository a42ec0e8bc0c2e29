/** Stand-in for Spell Power's player mixin (not served here): every player has the school attributes. */
package net.spell_power.mixin;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.spell_power.SpellPowerMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerMixin {
    @Inject(method = "createAttributes()Lnet/minecraft/world/entity/ai/attributes/AttributeSupplier$Builder;", at = @At("RETURN"))
    private static void spell_power$addSchools(CallbackInfoReturnable<AttributeSupplier.Builder> cir) {
        SpellPowerMod.SCHOOLS.forEach(cir.getReturnValue()::add);
    }
}
