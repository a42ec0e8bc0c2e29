package dev.solbevan.mo_mana.item;

/**
 * Gives access to a player's {@link TattooData}.
 */
public interface TattooHolder {
    /**
     * The $ prefix keeps the name from clashing with other methods on the class that carries it.
     */
    TattooData mo_mana$getTattoos();
}
