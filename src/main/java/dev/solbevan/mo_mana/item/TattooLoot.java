/*
 * Hooks loot-table building so that two built-in chest tables, the simple dungeon and the End City
 * treasure, each get one extra pool. The pool rolls once, and only when its configured random
 * chance passes. It then picks evenly among every tattoo item that ModItems returns, all with
 * weight 1.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.event.events.common.LootEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/**
 * Adds a rare pool of one random tattoo to dungeon and End City chests.
 */
public final class TattooLoot {
    private static final ResourceLocation DUNGEON = ResourceLocation.withDefaultNamespace("chests/simple_dungeon");
    private static final ResourceLocation END_CITY = ResourceLocation.withDefaultNamespace("chests/end_city_treasure");

    private TattooLoot() {
    }

    public static void register() {
        LootEvent.MODIFY_LOOT_TABLE.register((key, context, builtin) -> {
            // Only built-in tables are changed, so tables coming from elsewhere are left as they
            // are.
            if (!builtin) {
                return;
            }
            final var cfg = MoManaConfig.get().tattoos;
            ResourceLocation id = key.location();
            if (DUNGEON.equals(id)) {
                addPool(context, cfg.dungeonLootChance);
            } else if (END_CITY.equals(id)) {
                addPool(context, cfg.endCityLootChance);
            }
        });
    }

    private static void addPool(LootEvent.LootTableModificationContext context, float chance) {
        // A chance of zero or less adds no pool at all, which switches the tattoo drop off for
        // that chest.
        if (chance <= 0f) {
            return;
        }
        LootPool.Builder pool = LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1))
                .when(LootItemRandomChanceCondition.randomChance(chance));
        for (TattooType type : TattooType.values()) {
            Item item = ModItems.of(type);
            // A type with no item is skipped, so the pool holds only the types that have one.
            if (item != null) {
                pool.add(LootItem.lootTableItem(item).setWeight(1));
            }
        }
        context.addPool(pool);
    }
}
