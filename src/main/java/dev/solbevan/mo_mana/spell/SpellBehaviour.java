package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;

/**
 * A bespoke cast: one hand-crafted spell for a rune and form pairing.
 */
@FunctionalInterface
public interface SpellBehaviour {
    /**
     * @return whether this behaviour handled the cast
     */
    boolean cast(SpellContext context);
}
