/*
 * Drinkable mana potion. On use, the server refuses a player whose mana is already full; otherwise
 * the drink animation starts. When drinking finishes, the tier's configured amount is added and
 * the player sees how much mana was actually gained. The potion then becomes a glass bottle. The
 * amount is read from the config at each drink and each tooltip build, so config changes apply
 * without re-registering items.
 */
package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A drinkable potion that restores mana by its tier's amount and leaves a
 * glass bottle behind.
 */
public class ManaPotionItem extends Item {

    /**
     * Drinking time in ticks; getUseDuration returns it, so finishUsingItem runs after 32 ticks of
     * holding use.
     */
    private static final int DRINK_TICKS = 32;

    private final ManaPotionTier tier;

    public ManaPotionItem(ManaPotionTier tier, Properties settings) {
        super(settings);
        this.tier = tier;
    }

    /** Which potion tier this is. */
    public ManaPotionTier tier() {
        return tier;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return DRINK_TICKS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);

        // The fullness check runs only for a server player; on the client the drink animation
        // starts regardless.
        if (user instanceof ServerPlayer player) {
            ManaData data = ManaManager.of(player);
            // Full means current mana is at or above the maximum; for example, 100 of 100 is
            // refused and 99.5 of 100 may drink.
            if (data.getCurrentMana() >= data.getMaxMana()) {
                // Already full: refuse instead of using up the potion.
                player.displayClientMessage(
                        Component.translatable("message.mo_mana.mana_potion_full")
                                .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
        }
        // Starts the held-use animation; the game calls finishUsingItem once the use duration
        // elapses.
        return ItemUtils.startUsingInstantly(world, user, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level world, LivingEntity user) {
        if (user instanceof ServerPlayer player) {
            ManaData data = ManaManager.of(player);
            double before = data.getCurrentMana();
            data.addMana(tier.restores());
            // The gain is the change in current mana, so if addMana adds less than the tier
            // amount, the message shows the smaller figure; for example, 90 before and 100 after
            // reports 10.
            double gained = data.getCurrentMana() - before;
            data.markDirty();

            player.displayClientMessage(
                    Component.translatable("message.mo_mana.mana_potion_drunk", Math.round(gained))
                            .withStyle(ChatFormatting.AQUA), true);
        }

        if (user instanceof Player drinker) {
            // The vanilla helper shrinks the potion stack and hands back a glass bottle, placing
            // it in the inventory when the stack is not used up.
            return ItemUtils.createFilledResult(stack, drinker, new ItemStack(Items.GLASS_BOTTLE));
        }
        // Non-player users get the stack back unchanged, with no mana change and no bottle.
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag tooltipType) {
        // The amount comes from the live config and is rounded the same way as the drink message.
        tooltip.add(Component.translatable("item.mo_mana.mana_potion.restores",
                        Math.round(tier.restores()))
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.mo_mana.mana_potion.debt")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
