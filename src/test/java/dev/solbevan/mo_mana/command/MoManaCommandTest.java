/*
 * Runs /mo_mana through the server's command dispatcher, either as the console or as the player
 * Ana at a chosen permission level. Each test then checks the returned count, the feedback lines,
 * Ana's chat messages and her mana, runes or tattoos. Feedback is checked by translation key and
 * arguments, found by args, rather than by rendered text. Each test instance builds its own
 * server, joins Ana and ticks once.
 */
package dev.solbevan.mo_mana.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.suggestion.Suggestion;

import dev.solbevan.mo_mana.TestHost;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /mo_mana run from the server console or by a player, as an operator would type it. */
class MoManaCommandTest {
    /**
     * JUnit makes a new instance for each test method by default, so every test gets a fresh
     * server with Ana joined.
     */
    private final MinecraftServer server = TestHost.server();
    private final CommandSourceStack console = server.createCommandSourceStack();
    private final ServerPlayer ana = TestHost.join(server, "Ana");

    MoManaCommandTest() {
        server.tick(1);
    }

    private int run(CommandSourceStack source, String line) {
        // Returns the command's result, which the tests read as 1 for success or for one affected
        // player, and 0 when refused; a leading slash is accepted.
        return server.getCommands().performPrefixedCommand(source, line);
    }

    private List<String> feedback(CommandSourceStack source) {
        return source.getFeedback().stream().map(f -> f.message().getString()).toList();
    }

    /** The arguments of the first translatable part of {@code message} (itself or a sibling) with that key. */
    private static Object[] args(Component message, String key) {
        // Depth first, the component itself is checked before its siblings, and the first
        // translatable part whose key matches wins; null means no part used that key.
        if (message instanceof MutableComponent part && key.equals(part.getKey())) return part.getArgs();
        for (Component sibling : message.getSiblings()) {
            Object[] found = args(sibling, key);
            if (found != null) return found;
        }
        return null;
    }

    private List<String> suggest(CommandSourceStack source, String line) {
        // join() blocks until the dispatcher finishes computing suggestions.
        return server.getCommands().getDispatcher().getCompletionSuggestions(line, source).join().getList()
            .stream().map(Suggestion::getText).toList();
    }

    @Test
    void infiniteTurnsInfiniteManaOnAndRefillsThenOff() {
        ManaData mana = ManaManager.of(ana);
        // Spending 40 first makes the refill to maximum visible.
        mana.spend(40);
        assertEquals(1, run(console, "/mo_mana infinite Ana"));
        assertTrue(mana.isInfiniteMana());
        assertEquals(mana.getMaxMana(), mana.getCurrentMana());
        assertEquals("message.mo_mana.infinite_enabled", ((MutableComponent) ana.messages.get(0)).getKey());

        // The @a selector with false turns infinite mana off again.
        run(console, "mo_mana infinite @a false");
        assertFalse(mana.isInfiniteMana());
    }

    @Test
    void runesUnlockTeachesTheRune() {
        RuneKnowledgeManager.of(ana).forgetAll();
        assertEquals(1, run(console, "mo_mana runes unlock @a condense"));
        assertTrue(RuneKnowledgeManager.knows(ana, RuneDefinitions.CONDENSE));
    }

    @Test
    void runesLockForgetsTheRune() {
        run(console, "mo_mana runes unlock Ana all");
        assertEquals(1, run(console, "mo_mana runes lock Ana ignite"));
        assertFalse(RuneKnowledgeManager.knows(ana, RuneDefinitions.IGNITE));
        assertTrue(RuneKnowledgeManager.knows(ana, RuneDefinitions.CONDENSE));
    }

    @Test
    void runesListShowsWhatTheCallingPlayerKnows() {
        RuneKnowledgeManager.of(ana).forgetAll();
        RuneKnowledgeManager.of(ana).unlockRune(RuneDefinitions.CONDENSE);
        // Permission level 2 with Ana as the entity lets her run the operator command as herself.
        CommandSourceStack operator = new CommandSourceStack(server, ana, 2);

        assertEquals(1, run(operator, "/mo_mana runes list"));

        List<String> lines = feedback(operator);
        assertEquals(RuneDefinitionRegistry.all().size(), lines.size());
        // One line per registered rune, with "[x] " marking the single known rune; every line also
        // reaches Ana as a chat message.
        assertEquals(1, lines.stream().filter(line -> line.startsWith("[x] ")).count());
        assertEquals(lines.size(), ana.messages.size());
    }

    @Test
    void spellsListsEveryTierAndFormOfTheRune() {
        // The command returns one name for each tier and form pair, and the last feedback line
        // carries that total as its first argument.
        int names = ManipulationTier.values().length * SpellFormRegistry.all().size();
        assertEquals(names, run(console, "mo_mana spells ignite"));
        List<CommandSourceStack.Feedback> lines = console.getFeedback();
        assertEquals(names, args(lines.get(lines.size() - 1).message(), "commands.mo_mana.spells.total")[0]);
    }

    @Test
    void tattoosReportsThePlayersTattoos() {
        Tattoos.of(ana).take(TattooType.values()[0]);
        assertEquals(1, run(console, "mo_mana tattoos Ana"));
        List<CommandSourceStack.Feedback> lines = console.getFeedback();
        assertEquals(2, lines.size());
        // Ana has taken one tattoo, so both the header and the single entry carry 1 as their
        // second argument.
        assertEquals(1, args(lines.get(0).message(), "commands.mo_mana.tattoos.header")[1]);
        assertEquals(1, args(lines.get(1).message(), "commands.mo_mana.tattoos.entry")[1]);
    }

    @Test
    void queryReportsThePlayersMana() {
        ManaData mana = ManaManager.of(ana);
        mana.spend(30);
        assertEquals(1, run(console, "mo_mana query @p"));
        Object[] shown = args(console.getFeedback().get(0).message(), "commands.mo_mana.query");
        // The query shows mana to one decimal, for example "70.0" after spending 30 from 100.
        assertEquals(String.format("%.1f", mana.getCurrentMana()), shown[1]);
    }

    @Test
    void aNonOperatorAndAnUnknownRuneAreRefused() {
        RuneKnowledgeManager.of(ana).forgetAll();
        // At permission level 0 the command does not exist for Ana: it returns 0, reports "Unknown
        // command" and suggests nothing for "mo".
        CommandSourceStack player = new CommandSourceStack(server, ana, 0);
        assertEquals(0, run(player, "/mo_mana infinite @s"));
        assertFalse(ManaManager.of(ana).isInfiniteMana());
        assertTrue(feedback(player).get(0).startsWith("Unknown command"), feedback(player).toString());
        assertEquals(List.of(), suggest(player, "mo"));

        // An unknown rune id fails with the typed id as the message's first argument, and no rune
        // is learned.
        assertEquals(0, run(console, "mo_mana runes unlock Ana nosuch"));
        assertEquals("nosuch", args(console.getFeedback().get(0).message(), "commands.mo_mana.runes.unknown")[0]);
        assertFalse(console.getFeedback().get(0).success());
        assertTrue(RuneDefinitionRegistry.all().stream().noneMatch(rune -> RuneKnowledgeManager.knows(ana, rune)));
    }

    @Test
    void runeArgumentsSuggestTheModsRunes() {
        // Suggestions are filtered by the typed prefix, and the spells argument also offers "all".
        assertEquals(List.of("condense"), suggest(console, "mo_mana runes unlock @a co"));
        assertTrue(suggest(console, "mo_mana spells ").containsAll(List.of("all", "ignite", "condense")));
    }
}
