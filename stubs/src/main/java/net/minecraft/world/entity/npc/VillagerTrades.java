/** Stand-in for Minecraft's VillagerTrades (not served here): trade listings offered by villagers and wandering traders. */
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

public final class VillagerTrades {
    /** The wandering trader's listings: 1 = generic, 2 = rare. The stand-in has no vanilla listings of its own. */
    public static final Map<Integer, List<ItemListing>> WANDERING_TRADER_TRADES =
            Map.of(1, new ArrayList<>(), 2, new ArrayList<>());

    private VillagerTrades() {
    }

    /** Produces one offer for a trader, or null for no offer this time. */
    @FunctionalInterface
    public interface ItemListing {
        @Nullable
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
