/*
 * Registers every item and the creative tab through deferred registers, and keeps EnumMaps from
 * tattoo type and potion tier to their suppliers. The of methods and the tab contents read those
 * maps. Static fields initialise in text order, so each map must be declared above the fields
 * whose initialisers fill it. register() queues the tab and then flushes both registers.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(MoMana.MOD_ID, Registries.ITEM);
    private static final DeferredRegister<CreativeModeTab> GROUPS = DeferredRegister.create(MoMana.MOD_ID, Registries.CREATIVE_MODE_TAB);
    /**
     * The tab's key, with the path mo_mana in the mod namespace; registerItemGroup registers and
     * fills the tab under this key.
     */
    public static final ResourceKey<CreativeModeTab> GROUP_KEY = ResourceKey.create(
            BuiltInRegistries.CREATIVE_MODE_TAB.key(), MoMana.id("mo_mana"));

    /**
     * This map must stay above the tattoo fields: their initialisers call tattoo(), which writes
     * here, and a map declared later would still be null at that point.
     */
    private static final Map<TattooType, RegistrySupplier<Item>> TATTOOS = new EnumMap<>(TattooType.class);

    public static final RegistrySupplier<Item> TATTOO_OF_BORROWED_POWER =
            tattoo(TattooType.BORROWED_POWER, Rarity.UNCOMMON);
    public static final RegistrySupplier<Item> TATTOO_OF_ATTUNEMENT =
            tattoo(TattooType.ATTUNEMENT, Rarity.RARE);
    public static final RegistrySupplier<Item> TATTOO_OF_INSPIRATION =
            tattoo(TattooType.INSPIRATION, Rarity.RARE);
    public static final RegistrySupplier<Item> TATTOO_OF_WARDS =
            tattoo(TattooType.WARDS, Rarity.UNCOMMON);

    // Every spell-power type gets its own rare tattoo item.
    static {
        for (TattooType type : TattooType.values()) {
            if (type.isSpellPower()) {
                tattoo(type, Rarity.RARE);
            }
        }
    }

    /**
     * Declared before the potion fields below for the same reason as TATTOOS: potion() writes into
     * it during static initialisation.
     */
    private static final Map<ManaPotionTier, RegistrySupplier<Item>> POTIONS = new EnumMap<>(ManaPotionTier.class);
    public static final RegistrySupplier<Item> TATTOO_OF_ANNULMENT =
            ITEMS.register(MoMana.id("tattoo_of_annulment"),
                    () -> new AnnulmentItem(
                            new Item.Properties()
                                    .stacksTo(16).rarity(Rarity.RARE)));
    public static final RegistrySupplier<Item> TATTOO_OF_REBIRTH =
            ITEMS.register(MoMana.id("tattoo_of_rebirth"),
                    () -> new RebirthItem(
                            new Item.Properties()
                                    .stacksTo(16).rarity(Rarity.EPIC)));
    public static final RegistrySupplier<Item> LESSER_POTION_OF_MANA = potion(ManaPotionTier.LESSER);
    public static final RegistrySupplier<Item> GREATER_POTION_OF_MANA = potion(ManaPotionTier.GREATER);
    private ModItems() {
    }

    /** The Item that grants this tattoo, or null when the type has no registered item. */
    public static Item of(TattooType type) {
        // A type that never went through tattoo() has no entry and yields null.
        RegistrySupplier<Item> item = TATTOOS.get(type);
        return item == null ? null : item.get();
    }

    /** The Item for this tier of Potion of Mana, or null when none is registered. */
    public static Item of(ManaPotionTier tier) {
        RegistrySupplier<Item> item = POTIONS.get(tier);
        return item == null ? null : item.get();
    }

    private static RegistrySupplier<Item> tattoo(TattooType type, Rarity rarity) {
        // Each item is registered under the type's itemId in the mod namespace. The lambda builds
        // the TattooItem only when the register creates it, and every tattoo stacks to 16.
        RegistrySupplier<Item> item = ITEMS.register(MoMana.id(type.itemId()),
                () -> new TattooItem(type, new Item.Properties().stacksTo(16).rarity(rarity)));
        TATTOOS.put(type, item);
        return item;
    }

    private static RegistrySupplier<Item> potion(ManaPotionTier tier) {
        // The item id and rarity come from the tier, so LESSER is registered as common and GREATER
        // as uncommon.
        RegistrySupplier<Item> item = ITEMS.register(MoMana.id(tier.itemId()),
                () -> new ManaPotionItem(tier, new Item.Properties().stacksTo(16).rarity(tier.rarity())));
        POTIONS.put(tier, item);
        return item;
    }

    public static void registerItemGroup() {
        // The tab icon is the attunement tattoo, fetched lazily so the item only has to exist when
        // the icon is built.
        GROUPS.register(GROUP_KEY.location(), () -> CreativeTabRegistry.create(
                Component.translatable("itemGroup.mo_mana"),
                () -> new ItemStack(TATTOO_OF_ATTUNEMENT.get())));
        // Tab order is every tattoo type in enum order, then annulment, then rebirth, then the
        // potions in tier order.
        CreativeTabRegistry.modify(CreativeTabRegistry.defer(GROUP_KEY), (flags, entries, perms) -> {
            for (TattooType type : TattooType.values()) {
                entries.accept(TATTOOS.get(type).get());
            }
            entries.accept(TATTOO_OF_ANNULMENT.get());
            entries.accept(TATTOO_OF_REBIRTH.get());
            for (ManaPotionTier tier : ManaPotionTier.values()) {
                entries.accept(POTIONS.get(tier).get());
            }
        });
    }

    public static void register() {
        // The tab is queued in GROUPS before GROUPS.register() flushes it; with the order
        // reversed, the tab would miss that flush.
        registerItemGroup();
        ITEMS.register();
        GROUPS.register();
    }
}
