/** Stand-in for Minecraft's LootPoolEntryContainer (not served here): one weighted entry of a loot pool. */
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public abstract class LootPoolEntryContainer {
    private final int weight;

    protected LootPoolEntryContainer(int weight) {
        this.weight = weight;
    }

    /**
     * Ignores quality; Minecraft adds quality times luck to the weight.
     */
    public int getWeight() {
        return weight;
    }

    /** Gives the stacks this entry yields when it is picked. */
    public abstract void createItemStack(Consumer<ItemStack> output, RandomSource random);

    /** Builds an entry. */
    public abstract static class Builder<T extends Builder<T>> {
        protected int weight = 1;

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        protected abstract T getThis();

        public abstract LootPoolEntryContainer build();
    }
}
