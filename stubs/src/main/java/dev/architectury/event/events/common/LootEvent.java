/** Stand-in for Architectury's LootEvent: lets mods add pools to loot tables as they load. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;

public interface LootEvent {
    /** A loot table loaded; builtin is false when a data pack replaced it. */
    Event<ModifyLootTable> MODIFY_LOOT_TABLE = EventFactory.createLoop();

    @FunctionalInterface
    interface ModifyLootTable {
        void modifyLootTable(ResourceKey<LootTable> key, LootTableModificationContext context, boolean builtin);
    }

    /** Access to the table being loaded. */
    interface LootTableModificationContext {
        void addPool(LootPool.Builder pool);
    }
}
