/** Stand-in for Architectury's CreativeTabRegistry: creates creative tabs and records entries added to them. */
package dev.architectury.registry;

import dev.architectury.registry.registries.DeferredSupplier;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class CreativeTabRegistry {
    /** Adds entries to a tab; flags are the enabled feature flags (no stand-in type for them here). */
    @FunctionalInterface
    public interface ModifyTabCallback {
        void accept(Object flags, CreativeTabOutput output, boolean canUseGameMasterBlocks);
    }

    private CreativeTabRegistry() {
    }

    /** A new tab with this title and icon (register it with a DeferredRegister). */
    public static CreativeModeTab create(Component title, Supplier<ItemStack> icon) {
        return CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0).title(title).icon(icon).build();
    }

    /** A supplier of the tab registered under {@code key}, looked up when asked. */
    public static DeferredSupplier<CreativeModeTab> defer(ResourceKey<CreativeModeTab> key) {
        return new DeferredSupplier<>() {
            @Override
            public boolean isPresent() {
                return BuiltInRegistries.CREATIVE_MODE_TAB.get(key) != null;
            }

            @Override
            public CreativeModeTab get() {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(key);
                if (tab == null) {
                    throw new IllegalStateException("Creative tab not registered: " + key.location());
                }
                return tab;
            }
        };
    }

    /** Adds entries to {@code tab} each time its contents are built. */
    public static void modify(DeferredSupplier<CreativeModeTab> tab, ModifyTabCallback callback) {
        CreativeModeTab.CONTENTS_LISTENERS.add((built, output) -> {
            if (tab.isPresent() && tab.get() == built) {
                // Here flags are always null and canUseGameMasterBlocks always false; Architectury
                // passes the live values.
                callback.accept(null, new CreativeTabOutput() {
                    @Override
                    public void accept(ItemLike item) {
                        output.accept(item);
                    }
                }, false);
            }
        });
    }
}
