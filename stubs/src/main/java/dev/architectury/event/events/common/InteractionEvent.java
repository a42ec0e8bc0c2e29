/** Stand-in for Architectury's InteractionEvent: player interaction events. */
package dev.architectury.event.events.common;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface InteractionEvent {
    /** A player uses the item in a hand; an interrupting result replaces the normal use. */
    Event<RightClickItem> RIGHT_CLICK_ITEM = EventFactory.createCompoundEventResult();

    @FunctionalInterface
    interface RightClickItem {
        CompoundEventResult<ItemStack> click(Player player, InteractionHand hand);
    }
}
