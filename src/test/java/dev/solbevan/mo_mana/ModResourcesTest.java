/*
 * Tests that the mod's language entries, damage types, ceiling check and sounds resolve as the
 * game loads them on a TestHost server. Text checks go through english, which fails on a blank
 * string, on one still containing the mod id, as a raw translation key does, or on one left with
 * an unfilled %s or %d placeholder.
 */
package dev.solbevan.mo_mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.solbevan.mo_mana.casting.HeldSpellHolder;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellResolver;
import dev.solbevan.mo_mana.world.CeilingSurvey;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The mod's resources as the game reads them: English texts, damage types, the dripstone anchor tag and sounds. */
class ModResourcesTest {

    private static String english(Component text) {
        String shown = text.getString();
        // The pattern catches plain %s and %d as well as positional forms such as %1$s, so a
        // string like "Took %1$s damage" fails as unformatted.
        assertFalse(shown.isBlank() || shown.contains("mo_mana") || shown.matches(".*%(\\d\\$)?[sd].*"), "no English text: " + shown);
        return shown;
    }

    @Test
    void aPlayerReadsTheQueryReplyAndALearnedRuneInEnglishWithTheirValues() {
        MinecraftServer server = TestHost.server();
        ServerPlayer lena = TestHost.join(server, "Lena");
        server.tick(1);
        ManaData mana = ManaManager.of(lena);
        mana.spend(30);

        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, lena, 2), "/mo_mana query");
        // Spending 30 first gives non-trivial values; the reply's fixed prefix is rebuilt from the
        // same ManaData getters, with one decimal for current mana and debt and none for max and
        // castable, leaving only the trailing catastrophe chance unchecked.
        assertTrue(english(lena.messages.get(lena.messages.size() - 1)).startsWith(String.format(
                "Lena: %.1f/%.0f mana, %.1f debt, can cast up to %.0f, catastrophe chance ",
                mana.getCurrentMana(), mana.getMaxMana(), mana.getManaDebt(), mana.getMaximumCastableMana())));

        // Forgetting every rune first means the unlock command teaches the rune afresh, so its
        // learned message can be expected.
        RuneKnowledgeManager.of(lena).forgetAll();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "mo_mana runes unlock Lena ignite");
        // The exact English sentence is required, with the rune's display name filled in.
        assertTrue(lena.messages.stream().anyMatch(m -> m.getString().equals("You have learned the rune Ignite.")));
    }

    @Test
    void aNovaOfProjectHurtsABystanderThroughTheModsProjectDamageType() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = TestHost.join(server, "Ana");
        ServerPlayer bob = TestHost.join(server, "Bob");
        // One block from the caster puts the second player inside the nova released from the
        // 40-mana held spell.
        bob.setPos(1, 0, 0);
        server.tick(1);
        RuneKnowledgeManager.of(ana).unlockRune(RuneDefinitions.PROJECT);
        ((HeldSpellHolder) ana).mo_mana$getHeldSpell().set(new PreparedSpell(RuneDefinitions.PROJECT, SpellForms.NOVA, 40, 0));

        assertTrue(ServerCastingManager.releaseSpell(ana, null).success());

        DamageSource hit = bob.getLastDamageSource();
        assertTrue(bob.getHealth() < bob.getMaxHealth());
        assertTrue(hit.is(ModDamageTypes.PROJECT));
        assertEquals(ana, hit.getEntity());
        // The death message key is built from the source's msgId with the .player suffix, taking
        // the victim and the attacker as arguments, and must read as the full English sentence.
        assertEquals("Bob was struck by the arcane force of Ana", Component.translatable(
                "death.attack." + hit.getMsgId() + ".player", bob.getDisplayName(), ana.getDisplayName()).getString());
    }

    @Test
    void everyModDamageTypeIsRegisteredFromDataWithItsDeathMessages() throws Exception {
        ServerLevel level = TestHost.server().overworld();
        // Every public field of ModDamageTypes is read reflectively as a static damage-type key,
        // so a new key field is covered without changing the test.
        for (Field field : ModDamageTypes.class.getFields()) {
            @SuppressWarnings("unchecked")
            ResourceKey<DamageType> key = (ResourceKey<DamageType>) field.get(null);
            DamageSource source = ModDamageTypes.source(level, key, null);
            // msgId must be the mod id, a dot and the key's path; a key whose path is project must
            // give mo_mana.project.
            assertEquals("mo_mana." + key.location().getPath(), source.getMsgId());
            // Both death-message forms need English: the plain one with one argument and the
            // .player one with a second argument for the killer.
            english(Component.translatable("death.attack." + source.getMsgId(), "Bob"));
            english(Component.translatable("death.attack." + source.getMsgId() + ".player", "Bob", "Ana"));
        }
    }

    @Test
    void aDripstoneCeilingIsFoundUnderStoneButNotUnderAirOrAnotherBlock() {
        ServerLevel level = TestHost.server().overworld();
        BlockPos from = new BlockPos(40, 0, 40);
        // Before anything is placed, no ceiling may be found within the 8-block search.
        assertNull(CeilingSurvey.ceilingAbove(level, from, 8));

        level.setBlockAndUpdate(from.above(5), Blocks.GRASS_BLOCK.defaultBlockState());
        // A grass block five up lies within range yet is not accepted as a ceiling.
        assertNull(CeilingSurvey.ceilingAbove(level, from, 8));

        level.setBlockAndUpdate(from.above(3), Blocks.STONE.defaultBlockState());
        // Stone three up, below the grass, is returned as the ceiling position itself.
        assertEquals(from.above(3), CeilingSurvey.ceilingAbove(level, from, 8));
        // Swapping it for deepslate must give the same position, so both stone kinds count.
        level.setBlockAndUpdate(from.above(3), Blocks.DEEPSLATE.defaultBlockState());
        assertEquals(from.above(3), CeilingSurvey.ceilingAbove(level, from, 8));
    }

    @Test
    void everyNameTheModBuildsAtRunTimeHasAnEnglishText() {
        TestHost.server();
        // Every name the mod builds from keys at run time is gathered first and checked in one
        // pass at the end.
        List<Component> names = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            names.add(rune.displayName());
            names.add(rune.description());
        }
        for (ManaManipulation manipulation : ManaManipulationRegistry.all()) {
            names.add(manipulation.displayName());
            names.add(manipulation.verb());
        }
        SpellFormRegistry.all().forEach(form -> names.add(form.displayName()));
        for (ManipulationTier tier : ManipulationTier.values()) names.add(tier.displayName());
        for (SummonCommand order : SummonCommand.values()) names.add(order.displayName());
        for (GroundSynergy synergy : GroundSynergy.values()) names.add(synergy.displayName());
        for (SpellResolver.Rejection rejection : SpellResolver.Rejection.values()) {
            // The key comes from the enum constant's name in lower case; Locale.ROOT keeps it
            // independent of the JVM's default locale, so a constant named ON_COOLDOWN needs
            // message.mo_mana.rejected.on_cooldown.
            names.add(Component.translatable("message.mo_mana.rejected." + rejection.name().toLowerCase(Locale.ROOT)));
        }
        for (TattooType type : TattooType.values()) {
            names.add(type.displayName());
            // The bonus line gets both arguments filled, so a well-formed entry leaves no
            // placeholder for english to reject.
            names.add(Component.translatable("item.mo_mana." + type.itemId() + ".bonus", "1", "5"));
        }
        ManaAttributes.spellPowerAttributes().forEach(a -> names.add(Component.translatable(a.value().getDescriptionId())));
        names.add(Component.translatable(ManaAttributes.MAX_MANA.value().getDescriptionId()));
        // Items and blocks are picked by registry namespace, entity types by a description id
        // containing the mod id.
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(MoMana.MOD_ID))
                .forEach(id -> names.add(Component.translatable("item.mo_mana." + id.getPath())));
        BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(MoMana.MOD_ID))
                .forEach(id -> names.add(Component.translatable("block.mo_mana." + id.getPath())));
        BuiltInRegistries.ENTITY_TYPE.stream().filter(type -> type.getDescriptionId().contains(MoMana.MOD_ID))
                .forEach(type -> names.add(type.getDescription()));
        names.forEach(ModResourcesTest::english);
    }

    @Test
    void everySoundTheModRegistersHasASoundDefinitionWithAFile() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        // sounds.json is read from the test classpath, where the mod's assets are packaged.
        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(
                loader.getResourceAsStream("assets/mo_mana/sounds.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Field field : ModSounds.class.getFields()) {
            String path = ((SoundEvent) field.get(null)).getLocation().getPath();
            // Each registered sound's location path must be a key in sounds.json with a sounds
            // array, and every entry in it must resolve to a file.
            for (var file : sounds.getAsJsonObject(path).getAsJsonArray("sounds")) {
                // An entry of the form namespace:path maps to
                // assets/<namespace>/sounds/<path>.ogg; mo_mana:cast/hum would be looked up as
                // assets/mo_mana/sounds/cast/hum.ogg.
                String[] id = file.getAsString().split(":");
                assertNotNull(loader.getResource("assets/" + id[0] + "/sounds/" + id[1] + ".ogg"), path);
            }
        }
    }
}
