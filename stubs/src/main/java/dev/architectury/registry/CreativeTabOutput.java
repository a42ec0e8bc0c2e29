/** Stand-in for Architectury's CreativeTabOutput: where a tab modifier adds its entries. */
package dev.architectury.registry;

import net.minecraft.world.level.ItemLike;

public interface CreativeTabOutput {
    void accept(ItemLike item);
}
