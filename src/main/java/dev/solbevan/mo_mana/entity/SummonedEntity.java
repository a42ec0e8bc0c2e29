/*
 * Declares the summon state an entity exposes: its owner, the manipulation it was summoned with, a
 * remaining-tick lifetime, and its standing order with a focus target and a hold position.
 * ConjuredEntity casts itself to this type to mirror owner and order into synced data.
 */
package dev.solbevan.mo_mana.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Summon identity and standing order carried by an entity. */
public interface SummonedEntity {

    @Nullable
    UUID mo_mana$getSummonerUuid();

    @Nullable
    ResourceLocation mo_mana$getSummonManipulation();

    int mo_mana$getRemainingTicks();

    void mo_mana$setRemainingTicks(int ticks);

    void mo_mana$makeSummon(UUID summoner, ResourceLocation manipulation, int durationTicks);

    void mo_mana$dismiss();

    SummonOrder mo_mana$getOrder();

    void mo_mana$setOrder(SummonOrder order, @Nullable UUID focus);

    @Nullable
    UUID mo_mana$getFocusTarget();

    /** Where HOLD keeps this unit, or null. */
    @Nullable
    BlockPos mo_mana$getHoldPos();

    /**
     * An entity counts as a summon exactly when it has an owner UUID.
     */
    default boolean mo_mana$isSummon() {
        return this.mo_mana$getSummonerUuid() != null;
    }
}
