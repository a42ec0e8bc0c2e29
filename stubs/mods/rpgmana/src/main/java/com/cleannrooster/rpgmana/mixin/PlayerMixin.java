/** Stand-in for RPGMana's player mixin (not served here): RPGMana's attributes and a mana pool, full at first, on every player. */
package com.cleannrooster.rpgmana.mixin;

import com.cleannrooster.rpgmana.Rpgmana;
import com.cleannrooster.rpgmana.api.ManaInterface;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerMixin implements ManaInterface {
    @Unique
    private double rpgmana$mana = Double.NaN;

    @Inject(method = "createAttributes()Lnet/minecraft/world/entity/ai/attributes/AttributeSupplier$Builder;", at = @At("RETURN"))
    private static void rpgmana$addAttributes(CallbackInfoReturnable<AttributeSupplier.Builder> cir) {
        cir.getReturnValue().add(Rpgmana.MANA).add(Rpgmana.MANA_REGEN);
    }

    @Override
    public double getMana() {
        if (Double.isNaN(rpgmana$mana)) rpgmana$mana = getMaxMana();
        return rpgmana$mana;
    }

    @Override
    public double getMaxMana() {
        return ((Player) (Object) this).getAttributeValue(Rpgmana.MANA);
    }

    @Override
    public double getManaRegen() {
        return ((Player) (Object) this).getAttributeValue(Rpgmana.MANA_REGEN);
    }

    @Override
    public void spendMana(double amount) {
        rpgmana$mana = Math.min(getMaxMana(), getMana() - amount);
    }
}
