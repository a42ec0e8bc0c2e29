package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.compat.RpgManaAttributes;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Shared lookups over the attributes tattoos can touch.
 */
final class TattooAttributes {
    private TattooAttributes() {
    }

    /**
     * Every attribute a tattoo modifier can sit on: the mod's four mana
     * attributes, plus the RPG mana attributes when they resolve.
     */
    static List<Holder<Attribute>> everyPossibleTarget() {
        // Mutable copy, since optional RPG attributes may be appended.
        List<Holder<Attribute>> targets = new ArrayList<>(List.of(
                ManaAttributes.MAX_MANA,
                ManaAttributes.MAX_MANA_DEBT,
                ManaAttributes.MANA_REGEN,
                ManaAttributes.CATASTROPHE_RESISTANCE));
        // Either may be null when the RPG attributes are absent; nulls are left out.
        Holder<Attribute> mana = RpgManaAttributes.mana();
        Holder<Attribute> regen = RpgManaAttributes.manaRegen();
        if (mana != null) {
            targets.add(mana);
        }
        if (regen != null) {
            targets.add(regen);
        }
        return targets;
    }
}
