/*
 * Adds two per-entity mechanics to every living entity, both run from injections at the end of its
 * tick. Afflictions live in a map from manipulation id to a two-slot array of remaining ticks and
 * stored strength. applyAffliction merges into that map, the affliction tick applies a per-path
 * effect and counts each entry down, and the save hooks write and read the same map so afflictions
 * survive reloads. A slam is armed by markSlam and resolved in the slam tick, which measures
 * impact from the velocity saved at the end of the previous tick. The travel friction lookup is
 * routed through FrozenFooting, and two head injections enforce the summon rules for experience
 * and self-damage.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.ground.FrozenFooting;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets any living entity carry afflictions (the conjured elements), and carries the Mobilize
 * slam flag: a hard collision while it is pending deals damage. Applied to LivingEntity rather than
 * {@link MobEntityMixin} so that players can be afflicted and slammed too.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin implements ManaAfflicted {

    /** Ticks left for a pending slam; 0 = none. */
    @Unique
    private int mo_mana$slamTicks;
    /**
     * UUID of the caster credited with slam damage. It is looked up in the level only when a slam
     * connects, and is cleared after that lookup.
     */
    @Unique
    @Nullable
    private UUID mo_mana$slamAttacker;
    /**
     * Scales slam damage and is reset to 1.0 whenever a slam resolves or expires, so a value above
     * 1.0 marks a boosted slam that cues Shatter.
     */
    @Unique
    private double mo_mana$slamMultiplier = 1.0;
    /** Velocity at the end of the previous tick, to read the pre-collision speed/motion from. */
    @Unique
    private Vec3 mo_mana$lastVelocity = Vec3.ZERO;

    /** manipulation id → {remaining ticks, strength}. */
    @Unique
    private final Map<ResourceLocation, int[]> mo_mana$afflictions = new HashMap<>();

    /**
     * Re-applying an id never shortens or weakens it, because each slot keeps the larger of old
     * and new. For example, 40 ticks at strength 2 hit by 100 ticks at strength 1 becomes 100
     * ticks at strength 2. The array is changed in place, and the tick loop reads that same array.
     */
    @Override
    public void mo_mana$applyAffliction(ResourceLocation id, int durationTicks, int strength) {
        int[] state = mo_mana$afflictions.get(id);
        if (state == null) {
            mo_mana$afflictions.put(id, new int[]{durationTicks, strength});
        } else {
            state[0] = Math.max(state[0], durationTicks);
            state[1] = Math.max(state[1], strength);
        }
    }

    /**
     * Ticks and multiplier only grow while a slam is pending, and the multiplier is floored at 1.0
     * so a smaller argument cannot reduce damage. The attacker is overwritten even with null.
     */
    @Override
    public void mo_mana$markSlam(int ticks, @Nullable UUID attacker, double multiplier) {
        mo_mana$slamTicks = Math.max(mo_mana$slamTicks, ticks);
        // The latest caster owns the slam.
        mo_mana$slamAttacker = attacker;
        mo_mana$slamMultiplier = Math.max(mo_mana$slamMultiplier, Math.max(1.0, multiplier));
    }

    /**
     * Runs after the vanilla tick, so the collision flags and delta movement already reflect this
     * tick's move, while lastVelocity still holds the motion from before it.
     */
    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mo_mana$tickSlam(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (mo_mana$slamTicks <= 0 || !(self.level() instanceof ServerLevel sl)) {
            // Still track velocity while idle so the next inject knows what "before this tick" looked like.
            mo_mana$lastVelocity = self.getDeltaMovement();
            return;
        }
        // The counter drops before the collision check, so ticks spent waiting for an impact count
        // toward expiry.
        mo_mana$slamTicks--;

        Vec3 before = mo_mana$lastVelocity; // velocity entering this tick, before any collision zeroed it
        mo_mana$lastVelocity = self.getDeltaMovement();

        double impact;
        if (self.horizontalCollision) {
            // Impact is the horizontal speed before the collision. For example, a stored velocity
            // of (0.6, y, 0.8) gives 1.0. A vertical collision only counts when moving upward, so
            // landing on the ground falls through to the no-impact branch.
            impact = Math.sqrt(before.x * before.x + before.z * before.z);
        } else if (self.verticalCollision && before.y > 0) {
            impact = before.y; // moving upward into something
        } else {
            // Ticks still counted down above, so a slam with no collision expires once its ticks
            // run out, and drops its boost so the next markSlam starts fresh.
            if (mo_mana$slamTicks == 0) {
                mo_mana$slamMultiplier = 1.0;
            }
            return; // no impact yet; keep the slam pending
        }
        // Ticks and multiplier are cleared before the damage is computed, so a single collision
        // resolves the slam exactly once, even if the damage works out to zero.
        mo_mana$slamTicks = 0;
        double multiplier = mo_mana$slamMultiplier;
        mo_mana$slamMultiplier = 1.0;

        double bonus = SpellScaling.slamDamage(impact) * multiplier;
        if (bonus <= 0) {
            return;
        }
        // The attacker is resolved by UUID in this level. If that entity is gone, the damage
        // source carries no attacker and the Shatter announcement is skipped.
        Entity attacker = mo_mana$slamAttacker == null ? null : sl.getEntity(mo_mana$slamAttacker);
        mo_mana$slamAttacker = null;
        SpellEffects.damage(self, ModDamageTypes.source(sl, ModDamageTypes.MOBILIZE, attacker), bonus);
        sl.playSound(null, self.getX(), self.getY(), self.getZ(), SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 0.8f, 0.9f + sl.random.nextFloat() * 0.2f);
        sl.sendParticles(ParticleTypes.GUST,
                self.getX(), self.getY(0.5), self.getZ(), 6, 0.2, 0.2, 0.2, 0.02);
        // Boosted slams cue the Shatter synergy.
        if (multiplier > 1.0) {
            // Shatter is cued at the entity's position for any boosted slam, but only a
            // server-player attacker is told about it.
            GroundSynergy.SHATTER.cue(sl, self.position());
            if (attacker instanceof ServerPlayer sp) {
                GroundSynergy.SHATTER.announce(sp);
            }
        }
    }

    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mo_mana$tickAfflictions(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self.level() instanceof ServerLevel sl) || mo_mana$afflictions.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<ResourceLocation, int[]>> it = mo_mana$afflictions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceLocation, int[]> entry = it.next();
            int[] state = entry.getValue();
            // The stored strength is offset by one, so a stored 0 acts as strength 1 in every
            // formula below.
            int strength = state[1] + 1;
            // Only the id's path is matched. An unknown path gets no effect but still shows
            // particles and counts down.
            switch (entry.getKey().getPath()) {
                case "ignite" -> {
                    if (self.tickCount % 10 == 0) {
                        // Runs every 10 ticks and sets fire to the longer of the remaining fire
                        // and 12 + 5 × strength ticks, for example 22 ticks at strength 2.
                        // Existing fire is never shortened.
                        self.igniteForTicks(Math.max(self.getRemainingFireTicks(), 12 + strength * 5));
                    }
                }
                case "condense" -> {
                    Vec3 v = self.getDeltaMovement();
                    // Horizontal damping is 0.78 − 0.09 × strength, floored at 0.45. Strength 1
                    // gives 0.69, and strength 4 or more hits the 0.45 floor. Upward speed is
                    // capped at 0.08 so the target cannot rise quickly.
                    double factor = Math.max(0.45, 0.78 - strength * 0.09);
                    self.setDeltaMovement(v.x * factor, Math.min(v.y, 0.08), v.z * factor);
                }
                case "liquefy" -> {
                    self.clearFire();
                    Vec3 v = self.getDeltaMovement();
                    // Fire is put out on every tick. Horizontal motion is scaled by 0.91 − 0.03 ×
                    // strength (floor 0.55) and vertical motion by 0.97 − 0.01 × strength (floor
                    // 0.90). Strength 1 gives 0.88 and 0.96.
                    double factor = Math.max(0.55, 0.91 - strength * 0.03);
                    self.setDeltaMovement(v.x * factor, v.y * Math.max(0.90, 0.97 - strength * 0.01), v.z * factor);
                }
                case "extract" -> {
                    // Frozen ticks climb by the strength value each tick, but never past 80 ticks
                    // beyond the entity's freeze threshold.
                    int freezeTarget = self.getTicksRequiredToFreeze() + 80;
                    self.setTicksFrozen(Math.min(freezeTarget, self.getTicksFrozen() + strength));
                    // Bleed off horizontal momentum.
                    Vec3 v = self.getDeltaMovement();
                    // Horizontal motion is scaled by 0.92 − 0.04 × strength, for example 0.88 at
                    // strength 1. Vertical motion is left alone.
                    double sap = 0.92 - strength * 0.04;
                    self.setDeltaMovement(v.x * sap, v.y, v.z * sap);
                }
                case "destabilize" -> {
                    // Periodic random jolts.
                    if (self.tickCount % Math.max(4, 12 - strength * 2) == 0) {
                        // Jolts come every 12 − 2 × strength ticks, but never more often than
                        // every 4 ticks. Strength 1 jolts every 10 ticks. Each push is up to ±0.06
                        // × strength sideways and 0 to 0.04 × strength upward.
                        self.push((sl.random.nextDouble() - 0.5) * 0.12 * strength,
                                sl.random.nextDouble() * 0.04 * strength,
                                (sl.random.nextDouble() - 0.5) * 0.12 * strength);
                        self.hurtMarked = true; // shove the client too, or the jitter is invisible
                    }
                }
                case "project" -> {
                    // Periodic small damage.
                    if (self.tickCount % Math.max(8, 24 - strength * 4) == 0) {
                        // Hits every 24 − 4 × strength ticks, floored at 8. Strength 1 deals 0.25
                        // every 20 ticks, and strength 4 deals 1.0 every 8 ticks. The damage
                        // source has no attacker.
                        SpellEffects.damage(self, ModDamageTypes.source(sl, ModDamageTypes.PROJECT, null), 0.25 * strength);
                    }
                }
                case "mobilize" -> {
                    Vec3 v = self.getDeltaMovement();
                    // Horizontal speed grows by 1.5% each tick and upward drift grows by 0.006 ×
                    // strength. hurtMarked sends the change to the client.
                    self.setDeltaMovement(v.x * 1.015, v.y + 0.006 * strength, v.z * 1.015);
                    self.hurtMarked = true;
                }
                default -> {
                }
            }
            ManaManipulation manip = ManaManipulationRegistry.get(entry.getKey());
            // Particles appear every 8 ticks, only for ids the registry knows. The count is 1 plus
            // the stored strength.
            if (manip != null && self.tickCount % 8 == 0) {
                sl.sendParticles(manip.trailParticle(), self.getX(), self.getY(0.55), self.getZ(),
                        1 + state[1], 0.18, 0.25, 0.18, 0.01);
            }
            // The countdown runs after the effect, so an N-tick affliction acts on N ticks.
            // Removing through the iterator keeps the loop from failing with a concurrent
            // modification error.
            if (--state[0] <= 0) {
                it.remove();
            }
        }
    }

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$writeAfflictions(CompoundTag nbt, CallbackInfo ci) {
        // An empty map writes no key, and the reader then finds an empty list.
        if (mo_mana$afflictions.isEmpty()) {
            return;
        }
        ListTag list = new ListTag();
        for (Map.Entry<ResourceLocation, int[]> entry : mo_mana$afflictions.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Manipulation", entry.getKey().toString());
            tag.putInt("Ticks", entry.getValue()[0]);
            tag.putInt("Strength", entry.getValue()[1]);
            list.add(tag);
        }
        nbt.put("MoManaAfflictions", list);
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$readAfflictions(CompoundTag nbt, CallbackInfo ci) {
        // Clearing first means a load replaces the current afflictions rather than merging into
        // them.
        mo_mana$afflictions.clear();
        ListTag list = nbt.getList("MoManaAfflictions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("Manipulation"));
            // Entries with an unparsable id or no ticks left are dropped, and a negative strength
            // is raised to 0.
            if (id != null && tag.getInt("Ticks") > 0) {
                mo_mana$afflictions.put(id, new int[]{tag.getInt("Ticks"), Math.max(0, tag.getInt("Strength"))});
            }
        }
    }

    /** Frozen ground under the entity replaces the friction of the block it stands on. */
    @Redirect(method = "travel(Lnet/minecraft/world/phys/Vec3;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;getFriction()F"))
    private float mo_mana$frozenFooting(Block block) {
        // The block's own friction is handed to FrozenFooting, and whatever it returns is used for
        // movement instead.
        return FrozenFooting.slipperiness((LivingEntity) (Object) this, block.getFriction());
    }

    // ---- Summon rules: no XP from summons, and a summon will not hurt its own summoner ----

    /** No XP from a summon unless the config lets summons drop loot. */
    @Inject(method = "shouldDropExperience()Z", at = @At("HEAD"), cancellable = true)
    private void mo_mana$noSummonXp(CallbackInfoReturnable<Boolean> cir) {
        if (MoManaConfig.get().conjuration.summonsDropLoot) {
            return;
        }
        // Forcing false cancels the original method, but only for entities that implement
        // SummonedEntity and currently report being a summon.
        if ((Object) this instanceof SummonedEntity summon && summon.mo_mana$isSummon()) {
            cir.setReturnValue(false);
        }
    }

    /** Cancels damage a summon causes to its own summoner, unless the config allows it. */
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"),
            cancellable = true)
    private void mo_mana$immuneToOwnSummons(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (MoManaConfig.get().conjuration.summonsCanHurtSummoner) {
            return;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        // The responsible summon is found from both the credited entity and the direct entity, so
        // for example a projectile fired by a summon is also caught.
        SummonedEntity summon = Summons.responsibleSummon(source.getEntity(), source.getDirectEntity());
        // The hit is cancelled only when this entity is that summon's summoner. A cancelled hurt
        // returns false, as if no damage was taken.
        if (summon != null && self.getUUID().equals(summon.mo_mana$getSummonerUuid())) {
            cir.setReturnValue(false);
        }
    }

}
