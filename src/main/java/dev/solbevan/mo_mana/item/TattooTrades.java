/*
 * Registers one rare wandering-trader listing that appears only when a random float falls below
 * the configured chance; returning null means the trader gets no offer. The tattoo is chosen
 * evenly from all types and priced at no less than one emerald. The offer has one use, gives 30
 * experience and has a 0.2 price multiplier.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.registry.level.entity.trade.TradeRegistry;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.Optional;

import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Wandering traders occasionally sell a random tattoo.
 */
public final class TattooTrades {
    private TattooTrades() {
    }

    public static void register() {
        TradeRegistry.registerTradeForWanderingTrader(true, new VillagerTrades.ItemListing[]{(entity, random) -> {
            final var cfg = MoManaConfig.get().tattoos;
            // For example, a chance of 0.1 keeps the offer only for rolls from 0 up to just under
            // 0.1.
            if (random.nextFloat() >= cfg.wanderingTraderChance) {
                return null;
            }
            TattooType[] types = TattooType.values();
            TattooType type = types[random.nextInt(types.length)];
            return new MerchantOffer(
                    new ItemCost(Items.EMERALD, Math.max(1, cfg.wanderingTraderPrice)),
                    Optional.empty(),
                    new ItemStack(ModItems.of(type)),
                    1,
                    30,
                    0.2f
            );
        }});
    }
}
