package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.compat.ForeignSpellPower;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * The single answer to "how strong is this spell?" — shared by every cast path.
 *
 * <p>Scales relative to a fixed reference spell power from the configuration rather than each
 * caster's average, so everyone reads the same way: power ~1.0 is the reference baseline,
 * ~2.0 is twice as strong.
 *
 * <p>A rune with a declared manipulation-mapped {@code spell_power} attribute scales off that;
 * otherwise off the reference baseline.
 */
public final class SpellPower {

    private SpellPower() {}

    /** The reference spell-power every caster is measured against. */
    public static double reference() {
        // The floor keeps the divisor positive, so a zero or negative configured reference cannot
        // make scale() divide by zero or flip sign.
        return Math.max(1.0e-6, MoManaConfig.get().magnitude.referenceSpellPower);
    }

    /** Raw spell power for this cast — the manipulation-mapped attribute if present, else the
     *  reference baseline (not the caster's own average). */
    public static double raw(LivingEntity caster, ManaManipulation manipulation) {
        Holder<Attribute> attr = ManaAttributes.spellPower(manipulation);
        // The attribute may be unmapped (null) or not registered on this entity type; either case
        // falls back to the reference, which scales to exactly 1.0.
        if (attr != null && caster.getAttributes().hasAttribute(attr)) {
            return caster.getAttributeValue(attr);
        }
        return reference();
    }

    /** Spell-power multiplier vs the reference: {@code (raw / reference)}, so a caster at the
     *  reference reads exactly 1.0. A foreign power factor is multiplied on top — see
     *  {@link ForeignSpellPower}. */
    public static double scale(LivingEntity caster, ManaManipulation manipulation) {
        // A negative attribute value is treated as zero power rather than producing a negative
        // multiplier. Example: raw 30 against reference 20 gives 1.5 before the foreign factor.
        double own = Math.max(0.0, raw(caster, manipulation)) / reference();
        return own * ForeignSpellPower.scale(caster, manipulation);
    }
}
