/*
 * Immutable value pairing a manipulation rune, a spell form, the committed mana and its tier, with
 * helpers for the rune's manipulation, the spell's name and a one-line text summary.
 */
package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellNames;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** A committed combination of manipulation rune, spell form and mana amount. */
public record SpellComposition(RuneDefinition manipulationRune, SpellForm form, double committedMana, ManipulationTier tier) {
    public ManaManipulation manipulation() {
        return this.manipulationRune.manipulation();
    }

    public Component spellName() {
        return SpellNames.name(this);
    }

    public String describe() {
        // Mana is rounded with Math.round and the form path is uppercased, e.g. 12.5 mana with
        // form path bolt reads 13 mana + BOLT.
        return this.spellName().getString() + " ("
                + this.manipulationRune.displayName().getString() + " + "
                + Math.round(this.committedMana) + " mana + "
                + this.form.id().getPath().toUpperCase(Locale.ROOT) + ")";
    }
}
