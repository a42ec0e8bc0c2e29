/** Stand-in for Minecraft's LootItem (not served here): a loot entry that yields one item. */
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    public LootItem(Item item, int weight) {
        super(weight);
        this.item = item;
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, RandomSource random) {
        // Always gives one item with no functions applied, unlike Minecraft, whose entry functions
        // can change count or data.
        output.accept(new ItemStack(item));
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    /** Builder for a single-item entry. */
    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        public Builder(Item item) {
            this.item = item;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootItem build() {
            return new LootItem(item, weight);
        }
    }
}
