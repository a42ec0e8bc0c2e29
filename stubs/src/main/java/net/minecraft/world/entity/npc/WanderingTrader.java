/** Stand-in for Minecraft's WanderingTrader (not served here): a trader whose offers are drawn from the wandering listings. */
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class WanderingTrader extends Mob {
    private List<MerchantOffer> offers;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    /** The offers, drawn when first asked for: up to five generic listings and one rare. */
    public List<MerchantOffer> getOffers() {
        // No client-side check in this stub; Minecraft's getOffers throws when called on the
        // client.
        if (offers == null) {
            offers = new ArrayList<>();
            addOffersFromItemListings(VillagerTrades.WANDERING_TRADER_TRADES.get(1), 5);
            addOffersFromItemListings(VillagerTrades.WANDERING_TRADER_TRADES.get(2), 1);
        }
        return offers;
    }

    /** Tries distinct listings in random order until {@code max} gave an offer; a listing may give none. */
    protected void addOffersFromItemListings(List<VillagerTrades.ItemListing> listings, int max) {
        List<VillagerTrades.ItemListing> left = new ArrayList<>(listings);
        for (int added = 0; added < max && !left.isEmpty(); ) {
            MerchantOffer offer = left.remove(random.nextInt(left.size())).getOffer(this, random);
            if (offer != null) {
                offers.add(offer);
                added++;
            }
        }
    }
}
