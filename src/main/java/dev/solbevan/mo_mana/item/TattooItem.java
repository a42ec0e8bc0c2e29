/*
 * Using the item on the server runs a fixed chain of checks against the player's TattooData: the
 * type must have a target attribute, the player must have free capacity, and the type must accept
 * another use. Only when all three pass is the use recorded and its attribute change applied at
 * once. One item is then consumed and the new total and capacity are reported. The tooltip reads
 * the same per-use, maximum and inert values from TattooType, which come from the live config.
 */
package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The consumable tattoo: using it takes one permanent use of its type. Inert if its target attribute is unavailable.
 */
public class TattooItem extends Item {
    private final TattooType type;

    public TattooItem(TattooType type, Properties settings) {
        super(settings);
        this.type = type;
    }

    public TattooType type() {
        return type;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // The client returns consume without doing anything, so the hand animation plays while
        // every state change stays on the server. The pattern binding gives the later calls the
        // ServerPlayer they need.
        if (world.isClientSide || !(user instanceof ServerPlayer player)) {
            return InteractionResultHolder.consume(stack);
        }

        TattooData tattoos = Tattoos.of(player);

        if (type.isInert()) {
            reject(player, "message.mo_mana.tattoo_inert");
            return InteractionResultHolder.fail(stack);
        }

        // The capacity check comes first, so a player out of room gets the used-of-capacity
        // message even if this type is also at its own limit.
        if (!tattoos.hasRoom()) {
            player.displayClientMessage(Component.translatable(
                    "message.mo_mana.tattoo_no_capacity", tattoos.used(), tattoos.capacity()).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        // When take refuses the use, the stack is left untouched and nothing is applied.
        if (!tattoos.take(type)) {
            reject(player, "message.mo_mana.tattoo_at_limit");
            return InteractionResultHolder.fail(stack);
        }
        // Applying here rather than waiting for the per-tick hook means the totals reported below
        // already match the player's attributes.
        tattoos.applyIfDirty();

        stack.consume(1, player);
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.8f, 0.8f);
        // The message shows the capped running total against the cap. For example, perUse 2,
        // maximum 10 and a count of 3 give totalFor 6, shown as 6 of 10.
        player.displayClientMessage(Component.translatable(
                "message.mo_mana.tattoo_taken",
                type.displayName(),
                type.format(type.totalFor(tattoos.count(type))),
                type.format(type.maximum())
        ).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        player.displayClientMessage(Component.translatable(
                "message.mo_mana.tattoo_capacity", tattoos.used(), tattoos.capacity()).withStyle(ChatFormatting.DARK_GRAY), true);
        return InteractionResultHolder.success(stack);
    }

    /**
     * Shows a red action-bar message with the tattoo's name as its argument.
     */
    private void reject(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key, type.displayName()).withStyle(ChatFormatting.RED), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag tooltipType) {
        tooltip.add(Component.translatable(
                "item.mo_mana." + type.itemId() + ".bonus", type.format(type.perUse()), type.format(type.maximum())
        ).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.mo_mana.tattoo.permanent").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.mo_mana.tattoo.capacity_cost").withStyle(ChatFormatting.DARK_GRAY));
        if (type.isInert()) {
            tooltip.add(Component.translatable("item.mo_mana.tattoo.inert").withStyle(ChatFormatting.RED));
        }
    }
}
