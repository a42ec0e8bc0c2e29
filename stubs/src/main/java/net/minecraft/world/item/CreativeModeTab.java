/** Stand-in for Minecraft's CreativeModeTab (not served here): a titled tab with an icon and a list of items. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final List<ItemStack> displayItems = new ArrayList<>();
    /** Called with each tab being built and where its entries go (stands for NeoForge's tab contents event). */
    public static final List<BiConsumer<CreativeModeTab, Output>> CONTENTS_LISTENERS = new ArrayList<>();

    /**
     * Ignores every argument in this stub, so no title, icon or position is kept, unlike
     * Minecraft.
     */
    public CreativeModeTab(Row row, int column, Component displayName, Supplier<ItemStack> iconGenerator) {
    }

    public static Builder builder(Row row, int column) {
        return new Builder(row, column);
    }

    /** The items listed in the tab, as last built. */
    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /** Lists the tab's items anew, as opening the creative inventory does: every contents listener adds its entries. */
    public void buildContents() {
        displayItems.clear();
        for (BiConsumer<CreativeModeTab, Output> listener : CONTENTS_LISTENERS) {
            listener.accept(this, displayItems::add);
        }
    }

    public enum Row { TOP }

    /** Receives the items a tab lists. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    /** Builds a tab. */
    public static class Builder {
        private final Row row;
        private final int column;
        private Component displayName;
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;

        public Builder(Row row, int column) {
            this.row = row;
            this.column = column;
        }

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(row, column, displayName, iconGenerator);
        }
    }
}
