/** Stand-in for Minecraft's ItemUtils (not served here): helpers for items that are used over time. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ItemUtils {
    private ItemUtils() {
    }

    /** Starts using the held item; it finishes after its use duration (LivingEntity's tick). */
    public static InteractionResultHolder<ItemStack> startUsingInstantly(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /**
     * Uses one of {@code stack} and hands back {@code result}: when the stack is used up the result
     * replaces it, otherwise the stack is returned and the result goes to the player's inventory.
     */
    public static ItemStack createFilledResult(ItemStack stack, Player player, ItemStack result) {
        stack.consume(1, player);
        if (stack.isEmpty()) {
            return result;
        }
        // Minecraft drops the result if this add fails; here add always succeeds.
        player.getInventory().add(result);
        return stack;
    }
}
