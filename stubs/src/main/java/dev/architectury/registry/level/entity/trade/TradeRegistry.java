/** Stand-in for Architectury's TradeRegistry: extra trades offered by wandering traders. */
package dev.architectury.registry.level.entity.trade;

import java.util.Collections;

import net.minecraft.world.entity.npc.VillagerTrades;

public final class TradeRegistry {
    private TradeRegistry() {
    }

    /** Adds listings to the wandering trader's rare pool (rare) or its generic pool. */
    public static void registerTradeForWanderingTrader(boolean rare, VillagerTrades.ItemListing... trades) {
        Collections.addAll(VillagerTrades.WANDERING_TRADER_TRADES.get(rare ? 2 : 1), trades);
    }
}
