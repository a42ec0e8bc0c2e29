/*
 * Builds translation keys and display components for composed spells from a rune, tier and form.
 * The name key joins the mod prefix, the rune's legacy tier path and the form id's path, and the
 * description key adds ".desc" to it. The shown name does not use that key; it fills one shared
 * template.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;

import net.minecraft.network.chat.Component;

public final class SpellNames {
    private SpellNames() {
    }

    public static String nameKey(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        return "spell.mo_mana." + RuneDefinitions.legacyTierPath(rune, tier) + "." + form.id().getPath();
    }

    public static String descriptionKey(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        return nameKey(rune, tier, form) + ".desc";
    }

    /**
     * Every pairing shares the "spell.mo_mana.composed" template, filled with rune name, form name
     * and tier numeral.
     */
    public static Component name(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        return Component.translatable(
                "spell.mo_mana.composed",
                rune.displayName(),
                form.displayName(),
                tier.numeral());
    }

    public static Component name(SpellComposition composition) {
        // Takes the composition's manipulation rune, so names follow the infused manipulation.
        return name(composition.manipulationRune(), composition.tier(), composition.form());
    }

    public static Component description(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        // A missing translation shows as empty text instead of the raw key.
        return Component.translatableWithFallback(descriptionKey(rune, tier, form), "");
    }
}
