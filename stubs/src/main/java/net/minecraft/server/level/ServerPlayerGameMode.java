/** Stand-in for Minecraft's ServerPlayerGameMode (not served here): a player's right click with an item, on the server. */
package net.minecraft.server.level;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.events.common.InteractionEvent;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayerGameMode {
    public ServerPlayerGameMode(ServerPlayer player) {
    }

    /**
     * The player right-clicks with {@code stack} in {@code hand}: RIGHT_CLICK_ITEM fires first and an interrupting
     * listener decides alone; otherwise the item's use runs and the stack it returns goes back to the hand.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Item cooldowns are not checked here, unlike Minecraft, where a cooling item passes.
        if (player.isSpectator() || stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        CompoundEventResult<ItemStack> event = InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(player, hand);
        if (event.interruptsFurtherEvaluation()) {
            return event.result().isFalse() ? InteractionResult.FAIL : InteractionResult.SUCCESS;
        }
        InteractionResultHolder<ItemStack> held = stack.use(level, player, hand);
        ItemStack result = held.getObject();
        if (result != stack) {
            player.setItemInHand(hand, result);
        }
        if (player.getItemInHand(hand).isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return held.getResult();
    }
}
