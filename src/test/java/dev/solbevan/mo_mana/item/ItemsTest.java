/*
 * Tests tattoo items, the annulment and rebirth items, mana potions, tattoo loot, the wandering
 * trader offer and the creative tab on a TestHost server. Most tests place a stack in the main
 * hand and run the server's useItem path through rightClick. They then read attributes, TattooData
 * counts, message translation keys and the latest TattooSyncS2CPayload sent to the player.
 * Annulment and rebirth are triggered by handing their payloads straight to the player's
 * connection while the item is held, followed by one tick. Changed values in MoManaConfig.tattoos
 * are put back in finally blocks.
 */
package dev.solbevan.mo_mana.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.solbevan.mo_mana.TestHost;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.AnnulTattooC2SPayload;
import dev.solbevan.mo_mana.network.BindRuneC2SPayload;
import dev.solbevan.mo_mana.network.RebirthC2SPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.Test;

class ItemsTest {
    @Test
    void aTattooUsedWithARightClickIsConsumedRaisesItsAttributeAndIsSynced() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Inked");
        double before = player.getAttributeValue(ManaAttributes.MAX_MANA);

        // One use takes one item from the stack of 3, leaving 2, and raises MAX_MANA by perUse.
        assertEquals(InteractionResult.SUCCESS, rightClick(player, new ItemStack(ModItems.of(TattooType.ATTUNEMENT), 3)));
        // The tick lets the tattoo sync go out before lastSync reads it.
        server.tick(1);

        assertEquals(2, player.getMainHandItem().getCount());
        assertEquals(before + TattooType.ATTUNEMENT.perUse(), player.getAttributeValue(ManaAttributes.MAX_MANA), 1e-9);
        assertTrue(keys(player).contains("message.mo_mana.tattoo_taken"), keys(player).toString());
        // The counts list is indexed by TattooType ordinal.
        assertEquals(1, lastSync(player).counts().get(TattooType.ATTUNEMENT.ordinal()));
    }

    @Test
    void aTattooIsRefusedAtItsTypesLimitAndOverCapacityAndTheStackIsKept() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Limit");
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/mo_mana runes unlock Limit condense");
        int uses = TattooType.WARDS.maxUses();
        // The stack holds one more than maxUses, so after every allowed use exactly one item is
        // left to be refused.
        ItemStack wards = new ItemStack(ModItems.of(TattooType.WARDS), uses + 1);
        for (int i = 0; i < uses; i++) rightClick(player, wards);

        assertEquals(InteractionResult.FAIL, rightClick(player, wards));
        assertEquals(1, wards.getCount());
        assertEquals("message.mo_mana.tattoo_at_limit", lastKey(player));
        // The modifier, the attribute value minus its base, must equal WARDS.maximum() after
        // maxUses uses.
        assertEquals(TattooType.WARDS.maximum(), player.getAttributeValue(ManaAttributes.CATASTROPHE_RESISTANCE)
                - player.getAttributeBaseValue(ManaAttributes.CATASTROPHE_RESISTANCE), 1e-9);

        TattooData tattoos = Tattoos.of(player);
        ItemStack power = new ItemStack(ModItems.of(TattooType.IGNITE_POWER), 64);
        // take is called on each type until it returns false, which uses up the remaining
        // capacity, so the next power tattoo is refused for capacity.
        for (TattooType type : TattooType.values()) while (tattoos.take(type));
        assertEquals(InteractionResult.FAIL, rightClick(player, power));
        assertEquals(64, power.getCount());
        assertEquals("message.mo_mana.tattoo_no_capacity", lastKey(player));
    }

    @Test
    void capacityGrowsWithEachKnownAndBoundRuneAndIsSynced() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Capable");
        RuneKnowledge runes = RuneKnowledgeManager.of(player);
        // Capacity is capacityBase plus capacityPerRune for each known rune; with base 10, 5 per
        // rune and 2 runes known, it is 20.
        int base = cfg().capacityBase + runes.knownRunes().size() * cfg().capacityPerRune;
        assertEquals(base, lastSync(player).capacity());

        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/mo_mana runes unlock Capable all");
        // Binding Condense through its payload raises capacity by capacityPerBoundRune on top of
        // the per-rune total for all known runes.
        player.connection.handleCustomPayload(new BindRuneC2SPayload(RuneDefinitions.CONDENSE.id()));
        server.tick(1);

        assertEquals(1, runes.boundCount());
        assertEquals(cfg().capacityBase + runes.knownRunes().size() * cfg().capacityPerRune + cfg().capacityPerBoundRune,
                lastSync(player).capacity());
    }

    @Test
    void annulmentRemovesOneTattooOfTheChosenTypeAndRebirthWipesThemAll() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Annulled");
        TattooData tattoos = Tattoos.of(player);
        rightClick(player, new ItemStack(ModItems.of(TattooType.ATTUNEMENT), 2));
        // The second right-click reuses what remains of the first stack, so two Attunement tattoos
        // are taken.
        rightClick(player, player.getMainHandItem());
        rightClick(player, new ItemStack(ModItems.of(TattooType.WARDS)));
        // The base value leaves out tattoo modifiers, which gives the reference for the later
        // checks.
        double base = player.getAttributeBaseValue(ManaAttributes.MAX_MANA);

        // Annulment works from the off hand, and one of the two held is used per removal.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get(), 2));
        player.connection.handleCustomPayload(new AnnulTattooC2SPayload(TattooType.ATTUNEMENT.ordinal()));
        server.tick(1);
        assertEquals(1, tattoos.count(TattooType.ATTUNEMENT));
        assertEquals(1, player.getOffhandItem().getCount());
        assertEquals(base + TattooType.ATTUNEMENT.perUse(), player.getAttributeValue(ManaAttributes.MAX_MANA), 1e-9);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_REBIRTH.get()));
        player.connection.handleCustomPayload(new RebirthC2SPayload());
        server.tick(1);
        // Rebirth clears every tattoo, uses up the one item, returns MAX_MANA to base and syncs
        // all-zero counts.
        assertEquals(0, tattoos.used());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(base, player.getAttributeValue(ManaAttributes.MAX_MANA), 1e-9);
        assertTrue(lastSync(player).counts().stream().allMatch(count -> count == 0));
    }

    @Test
    void annulmentAndRebirthWithNothingToRemoveAreRefusedAndKeepTheItem() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Bare");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.TATTOO_OF_REBIRTH.get()));

        player.connection.handleCustomPayload(new AnnulTattooC2SPayload(TattooType.WARDS.ordinal()));
        server.tick(1);
        assertEquals("message.mo_mana.annul_none", lastKey(player));
        player.connection.handleCustomPayload(new RebirthC2SPayload());
        server.tick(1);
        assertEquals("message.mo_mana.rebirth_none", lastKey(player));
        // An ordinal of 99 matches no tattoo type and adds no message: the last key stays
        // rebirth_none and both items are kept.
        player.connection.handleCustomPayload(new AnnulTattooC2SPayload(99));
        server.tick(1);

        assertEquals("message.mo_mana.rebirth_none", lastKey(player));
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, player.getOffhandItem().getCount());
    }

    @Test
    void tattoosComeBackOnJoinAndRespawnAndAreLostOnDeathOnlyWhenConfigured() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Reborn");
        rightClick(player, new ItemStack(ModItems.of(TattooType.ATTUNEMENT)));
        double inked = player.getAttributeValue(ManaAttributes.MAX_MANA);
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        // After being saved, the player is removed and then placed again from the tag, so tattoos
        // must come back from the saved data.
        server.getPlayerList().remove(player);

        ServerPlayer back = server.getPlayerList().placeNewPlayer("Reborn", saved);
        server.tick(1);
        assertEquals(inked, back.getAttributeValue(ManaAttributes.MAX_MANA), 1e-9);

        kill(back);
        // respawn is called with false after death, and without loseOnDeath the inked maximum is
        // kept.
        ServerPlayer respawned = server.getPlayerList().respawn(back, false);
        server.tick(1);
        assertEquals(inked, respawned.getAttributeValue(ManaAttributes.MAX_MANA), 1e-9);

        cfg().loseOnDeath = true;
        try {
            kill(respawned);
            ServerPlayer bare = server.getPlayerList().respawn(respawned, false);
            server.tick(1);
            assertEquals(0, Tattoos.of(bare).used());
            // With loseOnDeath on, no tattoos remain and MAX_MANA equals its base.
            assertEquals(bare.getAttributeBaseValue(ManaAttributes.MAX_MANA), bare.getAttributeValue(ManaAttributes.MAX_MANA));
        } finally {
            cfg().loseOnDeath = false;
        }
    }

    @Test
    void aManaPotionIsDrunkOver32TicksPaysOffDebtAndLeavesABottle() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Thirsty");
        ManaData mana = ManaManager.of(player);
        // The pool starts at the deepest debt allowed.
        mana.setCurrentMana(-mana.getMaxManaDebt());

        rightClick(player, new ItemStack(ModItems.of(ManaPotionTier.LESSER), 2));
        // After 31 ticks the player is still drinking and still in debt; the restore lands on the
        // 32nd tick.
        server.tick(31);
        double drinking = mana.getCurrentMana();
        assertTrue(drinking < 0 && player.isUsingItem());
        server.tick(1);

        // The restore is checked within 0.5, one potion of the two stays in hand, and one bottle
        // goes to the inventory.
        assertEquals(drinking + ManaPotionTier.LESSER.restores(), mana.getCurrentMana(), 0.5);
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, player.getInventory().countItem(Items.GLASS_BOTTLE));

        // Mana is set 10 below where a Greater potion would fill it, so after drinking it is
        // expected near max minus 10, within 4.
        mana.setCurrentMana(mana.getMaxMana() - ManaPotionTier.GREATER.restores() - 10);
        rightClick(player, new ItemStack(ModItems.of(ManaPotionTier.GREATER)));
        server.tick(32);
        assertEquals(mana.getMaxMana() - 10, mana.getCurrentMana(), 4.0);
        // With a single potion, the main hand holds the empty bottle afterwards.
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
    }

    @Test
    void aManaPotionIsRefusedAtFullMana() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = joined(server, "Full");
        ItemStack potion = new ItemStack(ModItems.of(ManaPotionTier.GREATER));

        // At full mana use fails at once, and even after 40 ticks no drinking has started and the
        // potion is kept.
        assertEquals(InteractionResult.FAIL, rightClick(player, potion));
        server.tick(40);

        assertFalse(player.isUsingItem());
        assertEquals(1, potion.getCount());
        assertEquals("message.mo_mana.mana_potion_full", lastKey(player));
    }

    @Test
    void theDungeonAndEndCityChestsRollATattooWithTheirConfiguredChance() {
        MinecraftServer server = TestHost.server();
        // A fixed seed makes the 5000 rolls the same on every run.
        RandomSource random = RandomSource.create(8);
        Map.of(BuiltInLootTables.SIMPLE_DUNGEON, cfg().dungeonLootChance,
                BuiltInLootTables.END_CITY_TREASURE, cfg().endCityLootChance).forEach((key, chance) -> {
            LootTable table = server.reloadableRegistries().getLootTable(key);
            List<ItemStack> loot = new ArrayList<>();
            for (int i = 0; i < 5000; i++) loot.addAll(table.getRandomItems(random));
            assertTrue(loot.stream().allMatch(stack -> stack.getItem() instanceof TattooItem));
            // The expected stack count is 5000 × chance, within 30%: a chance of 0.1 gives 500 ±
            // 150. Every rolled stack must be a TattooItem.
            assertEquals(5000 * chance, loot.size(), 5000 * chance * 0.3, key.toString());
        });
    }

    @Test
    void aChanceOfZeroAddsNoPool() {
        float dungeon = cfg().dungeonLootChance;
        cfg().dungeonLootChance = 0f;
        try {
            // With a chance of 0 the dungeon table is checked for having no pools at all.
            assertTrue(TestHost.server().reloadableRegistries().getLootTable(BuiltInLootTables.SIMPLE_DUNGEON).getPools().isEmpty());
        } finally {
            cfg().dungeonLootChance = dungeon;
        }
    }

    @Test
    void aWanderingTraderSellsATattooForTheConfiguredEmeralds() {
        MinecraftServer server = TestHost.server();
        float chance = cfg().wanderingTraderChance;
        // A chance of 1 makes the first offer a tattoo priced at wanderingTraderPrice emeralds.
        cfg().wanderingTraderChance = 1f;
        try {
            WanderingTrader trader = new WanderingTrader(EntityType.WANDERING_TRADER, server.overworld());
            MerchantOffer offer = trader.getOffers().get(0);
            assertTrue(offer.getResult().getItem() instanceof TattooItem);
            assertEquals(Items.EMERALD, offer.getItemCostA().item());
            assertEquals(cfg().wanderingTraderPrice, offer.getItemCostA().count());
            cfg().wanderingTraderChance = 0f;
            // Offers are built the first time getOffers is called, so a new trader is needed to
            // see the chance of 0 give no offers.
            assertTrue(new WanderingTrader(EntityType.WANDERING_TRADER, server.overworld()).getOffers().isEmpty());
        } finally {
            cfg().wanderingTraderChance = chance;
        }
    }

    @Test
    void theCreativeTabListsEveryTattooThenAnnulmentRebirthAndThePotions() {
        TestHost.server();
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ModItems.GROUP_KEY);
        // buildContents fills the display list before it is read.
        tab.buildContents();
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();

        // The tab holds one item per tattoo type plus four more. It starts with the first tattoo
        // type and ends with annulment, rebirth, the lesser and the greater potion, in that order.
        assertEquals(TattooType.values().length + 4, items.size());
        assertEquals(ModItems.of(TattooType.values()[0]), items.get(0));
        assertEquals(List.of(ModItems.TATTOO_OF_ANNULMENT.get(), ModItems.TATTOO_OF_REBIRTH.get(),
                ModItems.of(ManaPotionTier.LESSER), ModItems.of(ManaPotionTier.GREATER)),
                items.subList(items.size() - 4, items.size()));
    }

    private static MoManaConfig.Tattoos cfg() {
        return MoManaConfig.get().tattoos;
    }

    private static ServerPlayer joined(MinecraftServer server, String name) {
        ServerPlayer player = TestHost.join(server, name);
        // One tick after joining; the capacity test reads lastSync right after this.
        server.tick(1);
        return player;
    }

    private static void kill(ServerPlayer player) {
        // 1000 generic damage is far above a player's health, so the player dies.
        player.hurt(new DamageSources(player.level().registryAccess()).generic(), 1000f);
    }

    /** The player right-clicks with {@code stack} in the main hand. */
    private static InteractionResult rightClick(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // This goes through gameMode.useItem as a real right-click does and returns that call's
        // result.
        return player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }

    private static TattooSyncS2CPayload lastSync(ServerPlayer player) {
        List<TattooSyncS2CPayload> syncs = player.connection.sentPayloads(TattooSyncS2CPayload.class);
        // This is the latest sync payload, and it throws if none was sent.
        return syncs.get(syncs.size() - 1);
    }

    private static List<String> keys(ServerPlayer player) {
        // Every message is assumed to be a MutableComponent so its translation key can be read.
        return player.messages.stream().map(m -> ((MutableComponent) m).getKey()).toList();
    }

    private static String lastKey(ServerPlayer player) {
        List<String> keys = keys(player);
        return keys.get(keys.size() - 1);
    }
}
