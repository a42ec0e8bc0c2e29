/*
 * Consumable item whose use action leaves the stack untouched; Annulment.wipe strips every tattoo
 * and spends one item. The tooltip shows a description line and a cost line.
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
 * Consumable item that strips <em>every</em> tattoo from the holder; the wipe
 * itself happens in {@link Annulment#wipe}.
 */
public class RebirthItem extends Item {
    public RebirthItem(Properties settings) {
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
        tooltip.add(Component.translatable("item.mo_mana.tattoo_of_rebirth.desc").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.mo_mana.tattoo_of_rebirth.cost").withStyle(ChatFormatting.DARK_GRAY));
    }
}
