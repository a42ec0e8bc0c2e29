package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Parameters for exactly one spell resolution.
 *
 * <p>{@code manaBefore} and {@code manaAfter} describe the caster's pool before
 * and after paying for the spell; a negative {@code manaAfter} is reported as
 * {@link #manaDebt()}. {@link #power()} reads the magnitude's damage value.
 */
public record SpellContext(
        ServerLevel world,
        ServerPlayer caster,
        SpellComposition composition,
        Vec3 origin,
        Vec3 direction,
        Vec3 targetPosition,
        @Nullable Entity targetEntity,
        double manaBefore,
        double manaAfter,
        SpellMagnitude magnitude,
        long castTimestamp
) {
    /**
     * Power is the magnitude's damage value, so spells without damage still report whatever damage
     * the magnitude holds.
     */
    public double power() { return this.magnitude.damage(); }

    public double area() { return this.magnitude.area(); }

    public double duration() { return this.magnitude.duration(); }

    public double force() { return this.magnitude.force(); }

    public double count() { return this.magnitude.count(); }

    public RuneDefinition rune() { return this.composition.manipulationRune(); }

    public double committedMana() { return this.composition.committedMana(); }

    /**
     * Only a pool that went below zero counts as debt; e.g. manaAfter -4.5 gives 4.5, and any
     * manaAfter at or above zero gives 0.
     */
    public double manaDebt() { return Math.max(0.0D, -this.manaAfter); }

    public @Nullable Entity targetEntity() { return this.targetEntity; }
}
