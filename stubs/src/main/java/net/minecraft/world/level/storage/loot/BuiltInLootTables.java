/** Stand-in for Minecraft's BuiltInLootTables (not served here): the keys of the vanilla loot tables the mod names. */
package net.minecraft.world.level.storage.loot;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = key("chests/simple_dungeon");
    public static final ResourceKey<LootTable> END_CITY_TREASURE = key("chests/end_city_treasure");

    private BuiltInLootTables() {
    }

    /** Every built-in table the stand-in server loads. */
    public static List<ResourceKey<LootTable>> all() {
        // Only two keys here; Minecraft's set holds every built-in table.
        return List.of(SIMPLE_DUNGEON, END_CITY_TREASURE);
    }

    private static ResourceKey<LootTable> key(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace(path));
    }
}
