package dev.solbevan.mo_mana.casting;

/**
 * Implemented by the player entity to expose its held-spell reservation.
 */
public interface HeldSpellHolder {
    /**
     * The name prefix keeps this accessor distinct from other members on the player entity.
     */
    HeldSpell mo_mana$getHeldSpell();
}
