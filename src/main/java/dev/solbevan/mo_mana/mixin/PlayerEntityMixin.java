/*
 * Attaches five per-player data objects to the vanilla Player class and exposes each one through a
 * holder-interface getter. Each getter creates its object lazily on first call, so every later
 * call on the same player returns that same instance. A static injection adds the mana attributes
 * to the player attribute template, so those attributes exist on every player. The save and load
 * hooks run after vanilla's extra-data methods finish. They pass the same compound tag through
 * each object's writeNbt and readNbt, in the same fixed order both ways, and they go through the
 * getters so each object exists before it is used.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.casting.HeldSpell;
import dev.solbevan.mo_mana.casting.HeldSpellHolder;
import dev.solbevan.mo_mana.casting.RecastMemory;
import dev.solbevan.mo_mana.casting.RecastMemoryHolder;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooHolder;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaHolder;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeHolder;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerEntityMixin implements ManaHolder, RuneKnowledgeHolder, HeldSpellHolder, RecastMemoryHolder, TattooHolder {
    /**
     * These fields stay null until their getter first runs, so code in this class should read them
     * through the getters and not directly.
     */
    @Unique
    private ManaData mo_mana$manaData;

    @Unique
    private RuneKnowledge mo_mana$runeKnowledge;

    @Unique
    private HeldSpell mo_mana$heldSpell;

    @Unique
    private RecastMemory mo_mana$recastMemory;

    @Unique
    private TattooData mo_mana$tattoos;

    @Override
    public ManaData mo_mana$getManaData() {
        if (mo_mana$manaData == null) {
            // ManaData and TattooData take the owning player. The double cast is the usual mixin
            // idiom, because the compiler does not know this class becomes Player at runtime.
            mo_mana$manaData = new ManaData((Player) (Object) this);
        }
        return mo_mana$manaData;
    }

    @Override
    public RuneKnowledge mo_mana$getRuneKnowledge() {
        if (mo_mana$runeKnowledge == null) {
            mo_mana$runeKnowledge = new RuneKnowledge();
        }
        return mo_mana$runeKnowledge;
    }

    @Override
    public HeldSpell mo_mana$getHeldSpell() {
        if (mo_mana$heldSpell == null) {
            mo_mana$heldSpell = new HeldSpell();
        }
        return mo_mana$heldSpell;
    }

    @Override
    public RecastMemory mo_mana$getRecastMemory() {
        if (mo_mana$recastMemory == null) {
            mo_mana$recastMemory = new RecastMemory();
        }
        return mo_mana$recastMemory;
    }

    @Override
    public TattooData mo_mana$getTattoos() {
        if (mo_mana$tattoos == null) {
            mo_mana$tattoos = new TattooData((Player) (Object) this);
        }
        return mo_mana$tattoos;
    }

    /**
     * This runs at RETURN of vanilla's player attribute template and extends the returned builder.
     * Without it, these attributes would not be present on players.
     */
    @Inject(method = "createAttributes()Lnet/minecraft/world/entity/ai/attributes/AttributeSupplier$Builder;",
            at = @At("RETURN"))
    private static void mo_mana$addManaAttributes(CallbackInfoReturnable<AttributeSupplier.Builder> cir) {
        // The builder is changed in place, so nothing has to be written back into cir.
        AttributeSupplier.Builder builder = cir.getReturnValue()
                .add(ManaAttributes.MAX_MANA)
                .add(ManaAttributes.MANA_REGEN)
                .add(ManaAttributes.MAX_MANA_DEBT)
                .add(ManaAttributes.MANA_EFFICIENCY)
                .add(ManaAttributes.CATASTROPHE_RESISTANCE);
        // The spell-power attributes come as a collection from ManaAttributes. They are added
        // after the fixed five, with one add call per entry.
        for (Holder<Attribute> power : ManaAttributes.spellPowerAttributes()) {
            builder.add(power);
        }
    }

    /**
     * All five objects write into the one tag vanilla passes, so their keys must not collide with
     * each other or with vanilla's player keys.
     */
    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$writeMana(CompoundTag nbt, CallbackInfo ci) {
        mo_mana$getManaData().writeNbt(nbt);
        mo_mana$getRuneKnowledge().writeNbt(nbt);
        mo_mana$getHeldSpell().writeNbt(nbt);
        mo_mana$getRecastMemory().writeNbt(nbt);
        mo_mana$getTattoos().writeNbt(nbt);
    }

    /**
     * The read runs at TAIL, after vanilla has restored its own fields. Because it goes through
     * the getters, readNbt is called on each object even when the tag holds no data from this mod.
     */
    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$readMana(CompoundTag nbt, CallbackInfo ci) {
        mo_mana$getManaData().readNbt(nbt);
        mo_mana$getRuneKnowledge().readNbt(nbt);
        mo_mana$getHeldSpell().readNbt(nbt);
        mo_mana$getRecastMemory().readNbt(nbt);
        mo_mana$getTattoos().readNbt(nbt);
    }
}
