package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.world.item.Rarity;

/**
 * The tiers of a Potion of Mana, and how much each one restores.
 */
public enum ManaPotionTier {

    LESSER("lesser_potion_of_mana", Rarity.COMMON),
    GREATER("greater_potion_of_mana", Rarity.UNCOMMON);

    private final String itemId;
    private final Rarity rarity;

    ManaPotionTier(String itemId, Rarity rarity) {
        this.itemId = itemId;
        this.rarity = rarity;
    }

    /** Registry path of the item. */
    public String itemId() {
        return itemId;
    }

    public Rarity rarity() {
        return rarity;
    }

    /** How much mana one potion of this tier restores, read from the config. */
    public double restores() {
        // Read on every call, so a config reload takes effect at once; any tier other than LESSER
        // reads the greater value.
        var cfg = MoManaConfig.get().mana;
        return this == LESSER ? cfg.lesserManaPotionRestore : cfg.greaterManaPotionRestore;
    }
}
