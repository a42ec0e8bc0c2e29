/** Stand-in for Minecraft's ReloadableServerRegistries (not served here): the loot tables a server loads at start. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import dev.architectury.event.events.common.LootEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /**
     * Loads every built-in table. The stand-in has no vanilla loot data, so each starts without pools; mods add
     * theirs through LootEvent.MODIFY_LOOT_TABLE as it loads.
     */
    public static Holder load() {
        Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
        // Only built-in keys get a table here, while Minecraft also loads tables that data packs
        // add.
        for (ResourceKey<LootTable> key : BuiltInLootTables.all()) {
            LootTable.Builder builder = LootTable.lootTable();
            LootEvent.MODIFY_LOOT_TABLE.invoker().modifyLootTable(key, builder::withPool, true);
            tables.put(key, builder.build());
        }
        return new Holder(tables);
    }

    /** The loaded tables; an unknown key gives the empty table. */
    public static final class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> tables;

        private Holder(Map<ResourceKey<LootTable>, LootTable> tables) {
            this.tables = tables;
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return tables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
