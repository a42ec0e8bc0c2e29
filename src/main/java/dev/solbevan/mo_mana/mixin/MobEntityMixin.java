/*
 * Turns a mob into a summon whenever it holds a summoner UUID, which every hook here checks first.
 * makeSummon sets the summoner, element and lease, marks the mob persistent and installs the
 * defend, hold and follow goals once. Each server tick counts the lease down, shows trail
 * particles and dismisses the mob with a particle burst at zero. While it is a summon, friendly
 * targets are refused and loot-table drops are cancelled unless the config allows them. Orders set
 * a stance with an optional focus target or hold position, and the save hooks persist all of this
 * under one compound and reinstall the goals on load.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.entity.goal.DefendSummonerGoal;
import dev.solbevan.mo_mana.entity.goal.FollowSummonerGoal;
import dev.solbevan.mo_mana.entity.goal.HoldPositionGoal;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns any mob into a summon: it learns its summoner, runs its goals, and fades at the end of its lease.
 * Goals are installed on summoning and again on load, so persisted summons come back with their behaviour intact.
 */
@Mixin(Mob.class)
public abstract class MobEntityMixin implements SummonedEntity {

    @Shadow
    @Final
    protected GoalSelector goalSelector;

    @Shadow
    @Final
    protected GoalSelector targetSelector;

    @Shadow
    public abstract void setPersistenceRequired();

    /**
     * Null means the mob is an ordinary mob, and every summon hook returns early in that case.
     */
    @Unique
    @Nullable
    private UUID mo_mana$summoner;
    @Unique
    @Nullable
    private ResourceLocation mo_mana$manipulation;
    @Unique
    private int mo_mana$remainingTicks;
    /**
     * Stops the goals from being added twice. This flag is not saved, so a loaded mob starts false
     * and the goals are reinstalled.
     */
    @Unique
    private boolean mo_mana$goalsInstalled;
    @Unique
    private SummonOrder mo_mana$order = SummonOrder.FOLLOW;
    @Unique
    @Nullable
    private UUID mo_mana$focusTarget;
    @Unique
    @Nullable
    private BlockPos mo_mana$holdPos;

    @Override
    @Nullable
    public UUID mo_mana$getSummonerUuid() {
        return mo_mana$summoner;
    }

    @Override
    @Nullable
    public ResourceLocation mo_mana$getSummonManipulation() {
        return mo_mana$manipulation;
    }

    @Override
    public int mo_mana$getRemainingTicks() {
        return mo_mana$remainingTicks;
    }

    @Override
    public void mo_mana$setRemainingTicks(int ticks) {
        // A value of 0 still dismisses the summon on the next tick, because the tick decrements
        // before it checks.
        mo_mana$remainingTicks = Math.max(0, ticks);
    }

    @Override
    public void mo_mana$makeSummon(UUID summoner, ResourceLocation manipulation, int ticks) {
        mo_mana$summoner = summoner;
        mo_mana$manipulation = manipulation;
        // At least 1, so a request for zero ticks still lives for one tick.
        mo_mana$remainingTicks = Math.max(1, ticks);
        setPersistenceRequired();
        mo_mana$installSummonGoals();
    }

    @Override
    public void mo_mana$dismiss() {
        Mob self = (Mob) (Object) this;
        if (self.level() instanceof ServerLevel sl) {
            mo_mana$spawnDispersal(sl, self.position());
        }
        // discard removes the mob without a death, so the dispersal particles are its only visible
        // exit.
        self.discard();
    }

    @Unique
    private void mo_mana$installSummonGoals() {
        // Does nothing until a summoner is set, so it only takes effect from makeSummon or after
        // readSummon has set the summoner.
        if (mo_mana$summoner == null || mo_mana$goalsInstalled) {
            return;
        }
        mo_mana$goalsInstalled = true;
        Mob self = (Mob) (Object) this;
        // Defending the summoner gets the top target priority. Hold (5) outranks follow (6),
        // because a lower number wins in a GoalSelector.
        targetSelector.addGoal(0, new DefendSummonerGoal(self));
        goalSelector.addGoal(5, new HoldPositionGoal(self));
        goalSelector.addGoal(6, new FollowSummonerGoal(self));
    }

    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mo_mana$tickSummon(CallbackInfo ci) {
        if (mo_mana$summoner == null) {
            return;
        }
        Mob self = (Mob) (Object) this;
        if (!(self.level() instanceof ServerLevel sl)) {
            return;
        }
        // Pre-decrement, so a summon with 1 tick left is dismissed on this tick.
        if (--mo_mana$remainingTicks <= 0) {
            mo_mana$dismiss();
            return;
        }
        // For example, with 59 ticks left the trail shows every 3 ticks instead of every 12.
        int interval = mo_mana$remainingTicks < 60 ? 3 : 12; // more particles near the end
        if (self.tickCount % interval == 0) {
            ManaManipulation manip = mo_mana$manipulation == null ? null
                    : ManaManipulationRegistry.get(mo_mana$manipulation);
            if (manip != null) {
                sl.sendParticles(manip.trailParticle(), self.getX(),
                        self.getY() + self.getBbHeight() * 0.6, self.getZ(),
                        2, 0.25, 0.3, 0.25, 0.01);
            }
        }
    }

    @Unique
    private void mo_mana$spawnDispersal(ServerLevel sl, Vec3 at) {
        ManaManipulation manip = mo_mana$manipulation == null ? null
                : ManaManipulationRegistry.get(mo_mana$manipulation);
        // Falls back to cloud particles when there is no manipulation id or the id is not
        // registered.
        sl.sendParticles(manip == null ? ParticleTypes.CLOUD : manip.impactParticle(),
                at.x, at.y + 0.5, at.z, 25, 0.35, 0.5, 0.35, 0.05);
    }

    // ---- Targeting: a summon refuses to target anything friendly to it. ----

    @Inject(method = "setTarget(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private void mo_mana$refuseFriendlyTargets(@Nullable LivingEntity target, CallbackInfo ci) {
        // A null target is always let through, which lets setOrder clear the current target.
        if (mo_mana$summoner == null || target == null) {
            return;
        }
        if (Summons.isFriendly((Mob) (Object) this, target)) {
            ci.cancel();
        }
    }

    // ---- Summons drop no loot (XP is handled in LivingEntityMixin), unless the config allows it. ----

    @Inject(method = "dropFromLootTable(Lnet/minecraft/world/damagesource/DamageSource;Z)V", at = @At("HEAD"),
            cancellable = true)
    private void mo_mana$noSummonLoot(DamageSource damageSource, boolean causedByPlayer,
                                      CallbackInfo ci) {
        if (mo_mana$summoner == null || MoManaConfig.get().conjuration.summonsDropLoot) {
            return;
        }
        ci.cancel();
    }

    // ---- Orders: the summon's stance. ----

    @Override public SummonOrder mo_mana$getOrder() { return mo_mana$order == null ? SummonOrder.FOLLOW : mo_mana$order; }

    @Override
    public void mo_mana$setOrder(SummonOrder order, @Nullable UUID focusTarget) {
        // A null order becomes FOLLOW, so the getter and save data always see a stance.
        mo_mana$order = order == null ? SummonOrder.FOLLOW : order;
        // A focus target is kept only under FOCUS, and any other order discards it.
        mo_mana$focusTarget = mo_mana$order == SummonOrder.FOCUS ? focusTarget : null;
        // Hold keeps the position where the order was given.
        mo_mana$holdPos = mo_mana$order == SummonOrder.HOLD ? ((Mob) (Object) this).blockPosition() : null;
        // Drop the current target unless focusing.
        if (mo_mana$order != SummonOrder.FOCUS) {
            ((Mob) (Object) this).setTarget(null);
        }
    }

    @Override @Nullable public UUID mo_mana$getFocusTarget() { return mo_mana$focusTarget; }
    @Override @Nullable public BlockPos mo_mana$getHoldPos() { return mo_mana$holdPos; }

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$writeSummon(CompoundTag nbt, CallbackInfo ci) {
        if (mo_mana$summoner == null) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Summoner", mo_mana$summoner);
        tag.putInt("RemainingTicks", mo_mana$remainingTicks);
        // The order is stored by ordinal, so reordering the SummonOrder constants changes what
        // saved values mean.
        tag.putInt("Order", mo_mana$getOrder().ordinal());
        if (mo_mana$focusTarget != null) {
            tag.putUUID("Focus", mo_mana$focusTarget);
        }
        if (mo_mana$holdPos != null) {
            tag.putLong("HoldPos", mo_mana$holdPos.asLong());
        }
        if (mo_mana$manipulation != null) {
            tag.putString("Manipulation", mo_mana$manipulation.toString());
        }
        nbt.put("MoManaSummon", tag);
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$readSummon(CompoundTag nbt, CallbackInfo ci) {
        // Without this compound the mob loads as an ordinary mob.
        if (!nbt.contains("MoManaSummon", Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag tag = nbt.getCompound("MoManaSummon");
        if (!tag.hasUUID("Summoner")) {
            return;
        }
        mo_mana$summoner = tag.getUUID("Summoner");
        // The saved lease is floored at 1, so a reloaded summon lives at least one tick.
        mo_mana$remainingTicks = Math.max(1, tag.getInt("RemainingTicks"));
        mo_mana$manipulation = ResourceLocation.tryParse(tag.getString("Manipulation"));
        mo_mana$order = SummonOrder.byId(tag.getInt("Order"));
        mo_mana$focusTarget = tag.hasUUID("Focus") ? tag.getUUID("Focus") : null;
        mo_mana$holdPos = tag.contains("HoldPos") ? BlockPos.of(tag.getLong("HoldPos")) : null;
        // Goals are not part of the save data, so they are rebuilt here once the summoner is
        // known.
        mo_mana$installSummonGoals();
    }
}
