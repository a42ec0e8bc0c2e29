/** Stand-in for RPGMana's ManaInterface (not served here): the mana pool every player carries (see mixin.PlayerMixin). */
package com.cleannrooster.rpgmana.api;

public interface ManaInterface {
    double getMana();

    double getMaxMana();

    /** Mana regained per tick. */
    double getManaRegen();

    /** Takes {@code amount} from the pool (a negative amount gives it back), never above the maximum. */
    void spendMana(double amount);
}
