/*
 * Spends a held annulment or rebirth item to take tattoos off a player, working on the server.
 * Both methods first find the hand holding the right item class, then change the player's
 * TattooData. Next they push the new counts onto the player's attributes with applyIfDirty. Only
 * after that do they consume one item and notify the player. When there is nothing to remove, a
 * red action-bar message is shown and the item is kept.
 */
package dev.solbevan.mo_mana.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class Annulment {
    private Annulment() {
    }

    public static void handle(ServerPlayer player, int typeOrdinal) {
        TattooType[] types = TattooType.values();
        // Out-of-range ordinals are dropped silently; with five types, -1 or 5 return here, while
        // 0 to 4 pick a type.
        if (typeOrdinal < 0 || typeOrdinal >= types.length) {
            return;
        }
        TattooType type = types[typeOrdinal];

        // Without an AnnulmentItem in either hand nothing happens, so the type choice alone cannot
        // remove a tattoo.
        InteractionHand hand = holding(player, AnnulmentItem.class);
        if (hand == null) {
            return;
        }

        TattooData tattoos = Tattoos.of(player);
        // remove is false when the player has none of this type; the message names the type and
        // the item is not spent.
        if (!tattoos.remove(type)) {
            player.displayClientMessage(
                    Component.translatable("message.mo_mana.annul_none", type.displayName())
                            .withStyle(ChatFormatting.RED),
                    true);
            return;
        }
        // remove only marked the data dirty, so this call is what actually swaps the attribute
        // modifier to the reduced total.
        tattoos.applyIfDirty();

        // Consuming after the successful removal means a failed attempt never costs an item.
        player.getItemInHand(hand).consume(1, player);
        player.playNotifySound(SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 0.8F, 1.2F);
        player.displayClientMessage(
                Component.translatable("message.mo_mana.annul_taken", type.displayName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE),
                false);
        // The capacity line goes to the action bar (overlay true), while the removal message above
        // goes to chat (false).
        player.displayClientMessage(
                Component.translatable("message.mo_mana.tattoo_capacity",
                                tattoos.used(), tattoos.capacity())
                        .withStyle(ChatFormatting.DARK_GRAY),
                true);
    }

    public static void wipe(ServerPlayer player) {
        InteractionHand hand = holding(player, RebirthItem.class);
        if (hand == null) {
            return;
        }

        TattooData tattoos = Tattoos.of(player);
        // The count is read before clear() empties the map; afterwards used() would be 0, so with
        // 3 tattoos the message would say 0 instead of 3.
        int removed = tattoos.used();
        if (removed <= 0) {
            player.displayClientMessage(
                    Component.translatable("message.mo_mana.rebirth_none")
                            .withStyle(ChatFormatting.RED),
                    true);
            return;
        }
        tattoos.clear();
        tattoos.applyIfDirty();

        player.getItemInHand(hand).consume(1, player);
        player.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7F, 1.3F);
        player.displayClientMessage(
                Component.translatable("message.mo_mana.rebirth_taken", removed)
                        .withStyle(ChatFormatting.LIGHT_PURPLE),
                false);
    }

    @Nullable
    private static InteractionHand holding(ServerPlayer player, Class<? extends Item> type) {
        // Hands are checked in enum order, main hand first, so if both hands hold a matching item
        // the main-hand stack is the one consumed.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (type.isInstance(stack.getItem())) {
                return hand;
            }
        }
        return null;
    }
}
