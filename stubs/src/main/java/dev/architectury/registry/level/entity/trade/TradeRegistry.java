/** Stand-in for Architectury's TradeRegistry: extra trades offered by wandering traders. */
package dev.architectury.registry.level.entity.trade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.npc.VillagerTrades;

public final class TradeRegistry {
    private static final List<VillagerTrades.ItemListing> WANDERING_GENERIC = new ArrayList<>();
    private static final List<VillagerTrades.ItemListing> WANDERING_RARE = new ArrayList<>();

    private TradeRegistry() {
    }

    /** Adds listings to the wandering trader's rare pool (rare) or its generic pool. */
    public static void registerTradeForWanderingTrader(boolean rare, VillagerTrades.ItemListing... trades) {
        Collections.addAll(rare ? WANDERING_RARE : WANDERING_GENERIC, trades);
    }

    public static List<VillagerTrades.ItemListing> wanderingTrades(boolean rare) {
        return Collections.unmodifiableList(rare ? WANDERING_RARE : WANDERING_GENERIC);
    }
}
