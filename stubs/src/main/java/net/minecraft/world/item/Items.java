/** Stand-in for Minecraft's Items (not served here): the vanilla items the mod names, registered in BuiltInRegistries.ITEM. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * A plain Item here, where Minecraft's air is a block item tied to the air block.
     */
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item POTION = register("potion", new Item.Properties().stacksTo(1));
    public static final Item STONE = register("stone", new Item.Properties());

    private Items() {
    }

    private static Item register(String path, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), new Item(properties));
    }
}
