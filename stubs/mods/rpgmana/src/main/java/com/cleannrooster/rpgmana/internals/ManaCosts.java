/** Stand-in for RPGMana's ManaCosts (not served here): whether a player's pool covers a cost. */
package com.cleannrooster.rpgmana.internals;

import com.cleannrooster.rpgmana.api.ManaInterface;

import net.minecraft.world.entity.player.Player;

public final class ManaCosts {
    private ManaCosts() {}

    public static boolean canAfford(Player player, float cost) {
        return player instanceof ManaInterface pool && pool.getMana() >= cost;
    }
}
