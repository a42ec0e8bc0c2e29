/*
 * Immutable outcome of one overdraw roll: the chance, the roll drawn, the final strength and an
 * optional effect description.
 */
package dev.solbevan.mo_mana.catastrophe;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Outcome of one overdraw roll. */
public record CatastropheResult(
        boolean occurred,
        double chance,
        double roll,
        double strength,
        @Nullable Component description) {
    /**
     * A roll of 1.0 lies at or above any chance.
     */
    public static CatastropheResult safe(double chance) {
        return new CatastropheResult(false, chance, 1.0, 0, null);
    }

    @Override
    @Nullable
    public Component description() {
        return description;
    }
}
