/** Stand-in for Minecraft's ItemUtils (not served here): helpers for items that are used over time. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ItemUtils {
    private ItemUtils() {
    }

    /** Starts using the held item; the stand-in only reports consume with the held stack. */
    public static InteractionResultHolder<ItemStack> startUsingInstantly(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /**
     * Uses one of {@code stack} and hands back {@code result}: when the stack is used up the result
     * replaces it, otherwise the stack is returned (the stand-in does not place the result in an inventory).
     */
    public static ItemStack createFilledResult(ItemStack stack, Player player, ItemStack result) {
        stack.shrink(1);
        return stack.isEmpty() ? result : stack;
    }
}
