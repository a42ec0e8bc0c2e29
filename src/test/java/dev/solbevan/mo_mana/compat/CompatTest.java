/*
 * Checks the mana system with the "rpgmana" and "spell_power" mods both loaded and absent. Each
 * test reads Platform.isModLoaded and asserts one result when the mod is present and another when
 * it is not, so the same assertions pass on both class paths. Tests drive the server through
 * TestHost, operator console commands and client-to-server payloads. They then read back mana,
 * attributes, chat messages, the start log and payloads sent to the player. A test that changes
 * the shared MoManaConfig sets it back in a finally block, so later tests see the usual value.
 */
package dev.solbevan.mo_mana.compat;

import static dev.solbevan.mo_mana.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.TestHost;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.TattooHolder;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CancelCompositionC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.ReleaseSpellC2SPayload;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Compatibility with RPGMana and Spell Power. `mvn test` runs these without the two mods; the surefire execution
 * "with-installed" runs them again with their stand-ins (stubs/mods) on the class path and -Drpgmana.usingIronsMana=true.
 */
class CompatTest {

    @Test
    void withRpgManaTheHudStandsBackAndCastsSpendItsPoolOrAreRefused() {
        MinecraftServer server = TestHost.server();
        // This flag picks which side of every conditional assertion below applies.
        boolean rpg = Platform.isModLoaded("rpgmana");
        Minecraft client = Minecraft.getInstance();
        // Joining through the client lets runTick render the HUD, so its drawn text can be
        // inspected.
        client.joinSingleplayer(server, "Deferrer");
        try {
            ServerPlayer player = client.serverPlayer();
            console(server, "mo_mana runes unlock Deferrer ignite");
            // The own HUD shows "100/100" only when rpgmana is absent, because with it loaded the
            // HUD is not drawn.
            assertEquals(!rpg, client.runTick().drawnText().contains("100/100"));

            // Committing 30 from a full 100 leaves 70 in ManaData. With rpgmana loaded its own
            // pool also reads 70, so the two stay in step.
            cast(player, 30);
            ManaData mana = ManaManager.of(player);
            assertEquals(70, mana.getCurrentMana(), 1e-9);
            if (rpg) assertEquals(70, rpgMana(player), 1e-9);

            // Ten ticks of regen move the pool off 70, and before records whatever it reached.
            server.tick(10);
            double before = mana.getCurrentMana();
            // With catastrophe off, the case without rpgmana is asserted to lower the pool by
            // exactly 90, into debt.
            MoManaConfig.get().catastrophe.enabled = false;
            cast(player, 90);
            // Refused, RPGMana's pool has only the one tick of regen before the pending spell froze it.
            assertEquals(rpg ? before + 0.25 : before - 90, mana.getCurrentMana(), 1e-9);
            // The refusal is identified by the translation key of the newest chat message, not by
            // its rendered text.
            if (rpg) assertEquals("message.mo_mana.rejected.in_debt", lastMessage(player));
        } finally {
            // This runs even when an assertion fails, because the config object is shared with
            // every later test.
            MoManaConfig.get().catastrophe.enabled = true;
            // Disconnecting frees the singleplayer session so another test can join.
            client.disconnect();
        }
    }

    @Test
    void onIronsManaTheStartWarnsThatOverdrawCannotHappen() {
        TestHost.server();
        // Boolean.getBoolean is false when the property is unset, so both the mod and an explicit
        // "true" are needed.
        boolean irons = Platform.isModLoaded("rpgmana") && Boolean.getBoolean("rpgmana.usingIronsMana");
        assertEquals(irons, TestHost.startLog().contains("overdraw and catastrophe will never occur"));
    }

    @Test
    void aPendingSpellFreezesTheListedForeignRegen() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Freezer");
        // The registry holds this attribute only when rpgmana registers it, and attribute returns
        // null otherwise.
        Holder<Attribute> foreign = attribute("rpgmana:manaregen");
        assertEquals(Platform.isModLoaded("rpgmana"), foreign != null);

        // Once a composition is open, both the own MANA_REGEN and the foreign regen attribute read
        // 0.
        send(player, new BeginCompositionC2SPayload(1, false));
        assertEquals(0, player.getAttributeValue(ManaAttributes.MANA_REGEN), 1e-9);
        if (foreign != null) assertEquals(0, player.getAttributeValue(foreign), 1e-9);

        send(player, new CancelCompositionC2SPayload());
        // Cancelling the composition brings the foreign regen back to 0.25, the same per-tick gain
        // the first test expects after a refusal.
        if (foreign != null) assertEquals(0.25, player.getAttributeValue(foreign), 1e-9);
    }

    @Test
    void anAttunementTattooRaisesThePoolThatServesTheMana() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Tattooed");
        // One tick lets the joined player's attributes settle before the two maxima are read.
        server.tick(1);
        double ownMax = player.getAttributeValue(ManaAttributes.MAX_MANA);
        // This is the pool's maximum as ManaManager reports it, which can differ from the own
        // MAX_MANA attribute.
        double before = ManaManager.of(player).getMaxMana();

        ItemStack tattoo = new ItemStack(ModItems.of(TattooType.ATTUNEMENT));
        player.setItemInHand(InteractionHand.MAIN_HAND, tattoo);
        player.gameMode.useItem(player, player.level(), tattoo, InteractionHand.MAIN_HAND);

        double perUse = TattooType.ATTUNEMENT.perUse();
        // The reported maximum rises by perUse in both setups. With rpgmana the rise lands on
        // rpgmana:mana (100 + perUse) and MAX_MANA stays at ownMax, and without it MAX_MANA itself
        // rises.
        assertEquals(before + perUse, ManaManager.of(player).getMaxMana(), 1e-9);
        boolean rpg = Platform.isModLoaded("rpgmana");
        if (rpg) assertEquals(100 + perUse, player.getAttributeValue(attribute("rpgmana:mana")), 1e-9);
        assertEquals(rpg ? ownMax : ownMax + perUse, player.getAttributeValue(ManaAttributes.MAX_MANA), 1e-9);

        // Borrowed Power has no target while RPGMana owns the pool: it is refused as inert and kept.
        ItemStack borrowed = new ItemStack(ModItems.of(TattooType.BORROWED_POWER));
        player.setItemInHand(InteractionHand.MAIN_HAND, borrowed);
        player.gameMode.useItem(player, player.level(), borrowed, InteractionHand.MAIN_HAND);
        // The count is read through the TattooHolder view of the player: 0 means the tattoo was
        // refused, 1 means it was applied.
        assertEquals(rpg ? 0 : 1, ((TattooHolder) player).mo_mana$getTattoos().count(TattooType.BORROWED_POWER));
        // The expected text is built from the same key and argument as the message, so the
        // comparison is on rendered strings.
        String inert = Component.translatable("message.mo_mana.tattoo_inert", TattooType.BORROWED_POWER.displayName()).getString();
        assertEquals(rpg, player.messages.stream().anyMatch(m -> m.getString().equals(inert)));
    }

    @Test
    void withoutRpgManaTheStartSaysNothingAboutIt() {
        TestHost.server();
        boolean rpg = Platform.isModLoaded("rpgmana");
        assertEquals(rpg, TestHost.startLog().contains("RPGMana detected; deferring the mana pool to it."));
        // With rpgmana absent, no start-log line may mention it at all, not just the detection
        // line.
        if (!rpg) assertFalse(TestHost.startLog().contains("RPGMana"));
    }

    @Test
    void fireSpellPowerRaisesAnIgniteSpellsMagnitudeByPowerOverReference() {
        MinecraftServer server = TestHost.server();
        ServerPlayer plain = caster(server, "Plain");
        ServerPlayer hot = caster(server, "Hot");
        hot.setPos(16 * 40, 64, 0);
        Holder<Attribute> fire = attribute("spell_power:fire");
        assertEquals(Platform.isModLoaded("spell_power"), fire != null);
        double reference = MoManaConfig.get().compat.foreignSpellPowerReference;
        // A fire power of half the reference is expected to scale magnitude by 1 + 0.5 = 1.5.
        // Without spell_power the ratio stays 1.0.
        if (fire != null) hot.getAttribute(fire).setBaseValue(reference / 2);

        cast(plain, 20);
        cast(hot, 20);
        // Each player's magnitude is taken from the last particle-pattern payload sent to that
        // player after its own cast.
        double ratio = last(hot, SpellParticlePatternS2CPayload.class).power() / last(plain, SpellParticlePatternS2CPayload.class).power();
        assertEquals(fire != null ? 1.5 : 1.0, ratio, 1e-5);
    }
    /** A player who joined and was taught Ignite by an operator. */
    private static ServerPlayer caster(MinecraftServer server, String name) {
        // Both the join and the unlock happen before one server tick, so the returned player
        // already knows Ignite.
        ServerPlayer player = TestHost.join(server, name);
        console(server, "mo_mana runes unlock " + name + " ignite");
        server.tickServer();
        return player;
    }

    private static void console(MinecraftServer server, String line) {
        // The server's own command source runs the line with console rights, and the prefixed form
        // also accepts a leading slash.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    /** Composes, prepares and releases an Ignite Nova with {@code mana} committed. */
    private static void cast(ServerPlayer player, double mana) {
        // Begin and prepare share composition id 1, and the three payloads must go in this order
        // to form one cast.
        send(player, new BeginCompositionC2SPayload(1, false));
        send(player, new PrepareSpellC2SPayload(1, RuneDefinitions.IGNITE.id(), SpellForms.NOVA.id(), mana));
        send(player, new ReleaseSpellC2SPayload(null));
    }

    /** RPGMana's own pool, through its API (the test is compiled without RPGMana). */
    private static double rpgMana(ServerPlayer player) {
        try {
            // The method is looked up on the player's runtime class, so this compiles without
            // rpgmana. Any reflective failure turns into a test failure.
            return (double) player.getClass().getMethod("getMana").invoke(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Holder<Attribute> attribute(String id) {
        // An empty Optional becomes null, which the tests read as "the mod is not loaded".
        return BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(id)).orElse(null);
    }

    private static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> kind) {
        List<T> sent = player.connection.sentPayloads(kind);
        // This is the most recent payload of that kind, and it throws if none was sent.
        return sent.get(sent.size() - 1);
    }

    private static String lastMessage(ServerPlayer player) {
        // This returns the key of the newest chat message, which is assumed to be a
        // MutableComponent.
        return ((MutableComponent) player.messages.get(player.messages.size() - 1)).getKey();
    }
}
