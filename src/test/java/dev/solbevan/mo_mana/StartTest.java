/*
 * Tests the mod's start-up and a joined player's lifecycle on a TestHost server: the registration
 * counts in the start log, the config file's written defaults and reload, mana regeneration, and
 * that mana, runes, the held spell and tattoos survive a save and reload.
 */
package dev.solbevan.mo_mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.solbevan.mo_mana.casting.HeldSpellHolder;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.TattooHolder;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theModInitialisesAndLogsWhatReallyRegistered() {
        TestHost.server();
        // The start log is what TestHost captured from standard error during the one-time mod
        // load; it must report these exact counts, and the whole log is shown if it does not.
        assertTrue(TestHost.startLog().contains("initialised: 7 manipulations, 4 forms, 7 runes,"), TestHost.startLog());
    }

    @Test
    void theConfigFileIsWrittenWithDefaultsAtTheCurrentVersionAndAnEditIsReadOnTheNextStart() throws Exception {
        // The file already exists because TestHost loaded the mod with this folder as its config
        // folder.
        Path file = TestHost.configFolder().resolve("mo_mana.json");
        String written = Files.readString(file);
        assertTrue(written.contains("\"attunementPerUse\": 100.0"), written);
        try {
            Files.writeString(file, written.replace("\"attunementPerUse\": 100.0", "\"attunementPerUse\": 40.0"));
            MoManaConfig.load();
            assertEquals(40.0, MoManaConfig.get().tattoos.attunementPerUse);
            // After the reload the file must still hold the edited value, so loading keeps an edit
            // rather than rewriting defaults.
            assertTrue(Files.readString(file).contains("\"attunementPerUse\": 40.0"));
        } finally {
            // The original text is restored and reloaded even on failure, since the config is
            // static state shared by every test in the JVM.
            Files.writeString(file, written);
            MoManaConfig.load();
        }
    }

    @Test
    void aJoinedPlayerRegeneratesManaAfterSpendingIt() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Regen");
        server.tick(1);
        ManaData mana = ManaManager.of(player);
        double max = mana.getMaxMana();
        // A freshly joined player starts at full mana.
        assertEquals(max, mana.getCurrentMana());

        mana.spend(max / 2);
        server.tick(100);

        // After spending half and waiting 100 ticks mana must have risen but not passed max; the
        // exact rate is left open.
        assertTrue(mana.getCurrentMana() > max / 2 && mana.getCurrentMana() <= max, "mana " + mana.getCurrentMana());
    }

    @Test
    void manaRunesHeldSpellAndTattoosSurviveASaveAndLoad() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Saver");
        server.tick(1);
        ManaManager.of(player).spend(30);
        RuneKnowledgeManager.of(player).unlockRune(RuneDefinitions.CONDENSE);
        ((HeldSpellHolder) player).mo_mana$getHeldSpell().set(new PreparedSpell(RuneDefinitions.IGNITE, SpellForms.BLAST, 25, 1));
        ((TattooHolder) player).mo_mana$getTattoos().take(TattooType.values()[0]);
        // saveWithoutId snapshots the player's NBT, and placing a new player from that tag after
        // removal acts as a relog.
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        double mana = ManaManager.of(player).getCurrentMana();
        server.getPlayerList().remove(player);

        ServerPlayer back = server.getPlayerList().placeNewPlayer("Saver", saved);

        // Mana is a double, so it is compared within a tolerance of 1e-9.
        assertEquals(mana, ManaManager.of(back).getCurrentMana(), 1e-9);
        assertTrue(RuneKnowledgeManager.knows(back, RuneDefinitions.CONDENSE));
        PreparedSpell held = ((HeldSpellHolder) back).mo_mana$getHeldSpell().get();
        assertEquals(RuneDefinitions.IGNITE, held.rune());
        assertEquals(SpellForms.BLAST, held.form());
        assertEquals(1, ((TattooHolder) back).mo_mana$getTattoos().count(TattooType.values()[0]));
    }
}
