package dev.solbevan.mo_mana.mana;

/**
 * Duck interface implemented on {@code Player}. Gives access to a player's mana data.
 */
public interface ManaHolder {
    /**
     * The "mo_mana$" prefix keeps this method from clashing with other members on the player
     * class.
     */
    ManaData mo_mana$getManaData();
}
