/** Stand-in for Minecraft's LootPool (not served here): rolls, conditions and weighted entries. */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/**
 * Has no bonus rolls or item functions, unlike Minecraft's LootPool.
 */
public class LootPool {
    private final NumberProvider rolls;
    private final List<LootItemCondition> conditions;
    private final List<LootPoolEntryContainer> entries;

    public LootPool(NumberProvider rolls, List<LootItemCondition> conditions, List<LootPoolEntryContainer> entries) {
        this.rolls = rolls;
        this.conditions = List.copyOf(conditions);
        this.entries = List.copyOf(entries);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /** When every condition passes, draws the pool's rolls, each picking one entry by weight. */
    public void addRandomItems(Consumer<ItemStack> output, RandomSource random) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(random)) {
                return;
            }
        }
        // Weights are fixed, unlike Minecraft, which adds quality times luck to each weight and
        // floors the result at zero.
        int totalWeight = entries.stream().mapToInt(LootPoolEntryContainer::getWeight).sum();
        for (int roll = rolls.getInt(random); roll > 0 && totalWeight > 0; roll--) {
            int pick = random.nextInt(totalWeight);
            for (LootPoolEntryContainer entry : entries) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    entry.createItemStack(output, random);
                    break;
                }
            }
        }
    }

    /** Collects the pool's parts. */
    public static class Builder {
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(rolls, conditions, entries);
        }
    }
}
