/*
 * Consumable item whose use action changes nothing by itself; Annulment.handle does the removal
 * and spends the stack. Its tooltip shows a description line and a cost line from translation
 * keys.
 */
package dev.solbevan.mo_mana.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Consumable item that removes one tattoo of a chosen type from the holder;
 * the removal itself happens in {@link Annulment#handle}.
 */
public class AnnulmentItem extends Item {
    public AnnulmentItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        return world.isClientSide()
                ? InteractionResultHolder.success(stack)
                : InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag tooltipType) {
        tooltip.add(Component.translatable("item.mo_mana.tattoo_of_annulment.desc").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.mo_mana.tattoo_of_annulment.cost").withStyle(ChatFormatting.DARK_GRAY));
    }
}
