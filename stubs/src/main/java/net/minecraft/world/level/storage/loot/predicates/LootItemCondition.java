/** Stand-in for Minecraft's LootItemCondition (not served here): a check that gates a loot pool or entry. */
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public interface LootItemCondition {
    boolean test(RandomSource random);

    /** Builds a condition. */
    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
