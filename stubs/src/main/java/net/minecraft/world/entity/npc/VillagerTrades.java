/** Stand-in for Minecraft's VillagerTrades (not served here): trade listings offered by villagers and wandering traders. */
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

public final class VillagerTrades {
    private VillagerTrades() {
    }

    /** Produces one offer for a trader, or null for no offer this time. */
    @FunctionalInterface
    public interface ItemListing {
        @Nullable
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
