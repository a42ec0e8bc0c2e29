/** Stand-in for Minecraft's MerchantOffer (not served here): one trade: its first cost and its result. */
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;

    /**
     * Unlike Minecraft, keeps only costA and result.
     */
    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp,
                         float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
    }

    public ItemCost getItemCostA() { return baseCostA; }
    public ItemStack getResult() { return result; }
}
