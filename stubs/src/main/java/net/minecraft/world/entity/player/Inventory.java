/** Stand-in for Minecraft's Inventory (not served here): the stacks a player carries besides its hands. */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();

    /** Takes the whole stack in, topping up stacks of the same item first; {@code stack} is left empty. */
    public boolean add(ItemStack stack) {
        for (ItemStack held : items) {
            if (stack.isEmpty()) {
                return true;
            }
            if (ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        // No slot limit in this stub, so add always returns true; Minecraft's inventory can fill
        // up.
        if (!stack.isEmpty()) {
            items.add(stack.copy());
            stack.setCount(0);
        }
        return true;
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack held : items) {
            count += held.is(item) ? held.getCount() : 0;
        }
        return count;
    }
}
