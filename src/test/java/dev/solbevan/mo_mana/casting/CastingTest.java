/*
 * Tests server-side casting end to end by sending the payloads a client would through
 * TestHost.send, which handles each one and ticks the server, then reading what came back:
 * payloads, chat message keys and the held spell. Helpers create a caster who has learned Ignite,
 * prepare a Nova of Ignite with a chosen commitment, and fetch the newest payload of a kind. Tests
 * cover composing, preparing and queueing, release and cooldown, discarding, recasting, expiry,
 * death, learning and binding runes, and refusals. Tests that change the shared config restore it
 * in a finally block, since every test runs against one loaded mod.
 */
package dev.solbevan.mo_mana.casting;

import static dev.solbevan.mo_mana.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.solbevan.mo_mana.TestHost;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.BindRuneC2SPayload;
import dev.solbevan.mo_mana.network.CancelCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.network.CompositionCancelledS2CPayload;
import dev.solbevan.mo_mana.network.CompositionProgressC2SPayload;
import dev.solbevan.mo_mana.network.DiscardSpellC2SPayload;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.network.RecastSpellC2SPayload;
import dev.solbevan.mo_mana.network.ReleaseSpellC2SPayload;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;

import org.junit.jupiter.api.Test;

/** Casting on the server, driven by the payloads a player's client sends. */
class CastingTest {

    static final ResourceLocation IGNITE = RuneDefinitions.IGNITE.id();
    static final ResourceLocation NOVA = SpellForms.NOVA.id();
    /** Completes every criterion of the advancement, as the game does when it is earned. */
    static void award(ServerPlayer player, String id) {
        var advancement = player.server.getAdvancements().get(ResourceLocation.parse(id));
        // Awarding every criterion completes the advancement, which is what triggers any rune
        // unlock tied to it.
        for (String criterion : advancement.value().criteria()) player.getAdvancements().award(advancement, criterion);
    }

    static void learn(ServerPlayer player, String rune) {
        // The advancement comes from the config's rune-to-advancement map, so learning follows
        // whatever the config names.
        award(player, MoManaConfig.get().progression.runeAdvancements.get(rune));
    }

    static ServerPlayer caster(MinecraftServer server, String name) {
        ServerPlayer player = TestHost.join(server, name);
        learn(player, "ignite");
        server.tickServer();
        return player;
    }

    static void prepare(ServerPlayer player, int session, boolean queueing, double mana) {
        // Begins a composition with the given session and queueing flag, then prepares a Nova of
        // Ignite in that same session with the requested mana.
        send(player, new BeginCompositionC2SPayload(session, queueing));
        send(player, new PrepareSpellC2SPayload(session, IGNITE, NOVA, mana));
    }

    static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> kind) {
        // The list holds every payload of the kind in send order, so the last is the newest; an
        // empty list makes get throw, failing the test at that point.
        List<T> sent = player.connection.sentPayloads(kind);
        return sent.get(sent.size() - 1);
    }

    static byte feedback(ServerPlayer player) {
        return last(player, CastFeedbackS2CPayload.class).kind();
    }

    static String lastMessage(ServerPlayer player) {
        return key(player.messages.get(player.messages.size() - 1));
    }

    static String key(Component message) {
        // Comparing translation keys rather than shown text keeps these checks independent of the
        // language files; the cast requires a translatable message.
        return ((MutableComponent) message).getKey();
    }

    static PreparedSpell held(ServerPlayer player) {
        return ServerCastingManager.preparedSpell(player);
    }

    @Test
    void composingIsShownToWatchersAndCancellingClosesIt() {
        MinecraftServer server = TestHost.server();
        ServerPlayer caster = caster(server, "Composer");
        ServerPlayer near = TestHost.join(server, "Near");
        ServerPlayer far = TestHost.join(server, "Far");
        // Forty chunks along x, 640 blocks, puts this player where no pose payload about the
        // caster may arrive.
        far.setPos(16 * 40, 64, 0);

        send(caster, new BeginCompositionC2SPayload(7, false));
        CastingPoseS2CPayload pose = last(near, CastingPoseS2CPayload.class);
        assertEquals(caster.getId(), pose.playerId());
        // Beginning a composition shows the drawing-manipulation stage with no rune chosen yet.
        assertEquals(CastStage.DRAWING_MANIPULATION.ordinal(), pose.stage());
        assertNull(pose.rune());

        send(caster, new CompositionProgressC2SPayload(CastStage.DRAWING_FORM.ordinal(), IGNITE, 1));
        pose = last(near, CastingPoseS2CPayload.class);
        assertEquals(CastStage.DRAWING_FORM.ordinal(), pose.stage());
        assertEquals(IGNITE, pose.rune());
        // The progress payload's tier argument of 1 is shown to watchers as tier II.
        assertEquals(ManipulationTier.II.ordinal(), pose.tier());
        assertTrue(far.connection.sentPayloads(CastingPoseS2CPayload.class).stream().noneMatch(p -> p.playerId() == caster.getId()));

        send(caster, new CancelCompositionC2SPayload());
        // Cancelling echoes session 7 to the caster, returns watchers to the idle stage and leaves
        // nothing pending.
        assertEquals(7, last(caster, CompositionCancelledS2CPayload.class).sessionId());
        assertEquals(CastStage.IDLE.ordinal(), last(near, CastingPoseS2CPayload.class).stage());
        assertFalse(ServerCastingManager.isSpellPending(caster));
    }

    @Test
    void preparingHoldsTheSpellAtLeastAtTheFloorAndQueuesTheNext() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Preparer");

        prepare(player, 1, false, 3);
        // A request for 3 mana is raised to the floor of 10, and mana stays at 100, so preparing
        // commits without spending.
        assertEquals(10, held(player).committedMana(), 1e-9);
        assertEquals(IGNITE, last(player, PreparedSpellS2CPayload.class).rune());
        assertEquals(MoManaNetworking.FEEDBACK_PREPARED, feedback(player));
        assertEquals("message.mo_mana.spell_prepared", lastMessage(player));
        assertEquals(100, ManaManager.of(player).getCurrentMana(), 1e-9);

        prepare(player, 2, true, 50);
        // With queueing set, the second spell joins the queue behind the held one, which keeps its
        // 10.
        assertEquals(1, last(player, PreparedSpellS2CPayload.class).queuedCount());
        assertEquals("message.mo_mana.spell_queued", lastMessage(player));
        assertEquals(10, held(player).committedMana(), 1e-9);
    }

    @Test
    void releasingSpendsTheManaFlashesTheCircleAndStartsTheCooldown() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Releaser");
        prepare(player, 1, false, 50);

        send(player, new ReleaseSpellC2SPayload(null));
        // Release spends the committed 50 from 100 and clears the held spell.
        assertEquals(50, ManaManager.of(player).getCurrentMana(), 1e-9);
        assertNull(held(player));
        assertEquals(MoManaNetworking.FEEDBACK_SUCCESS, feedback(player));
        CastCircleFlashS2CPayload flash = last(player, CastCircleFlashS2CPayload.class);
        assertEquals(IGNITE, flash.rune());
        assertEquals(ManipulationTier.II.ordinal(), flash.tier());

        prepare(player, 2, false, 50.5);
        send(player, new ReleaseSpellC2SPayload(null));
        // An immediate second release is refused by the cooldown, and the spell stays held with
        // its 50.5.
        assertEquals("message.mo_mana.rejected.on_cooldown", lastMessage(player));
        assertEquals(MoManaNetworking.FEEDBACK_REJECTED, feedback(player));
        assertEquals(50.5, held(player).committedMana(), 1e-9);

        server.tick(10);
        send(player, new ReleaseSpellC2SPayload(player.position()));
        // Ten ticks clear the cooldown; spending 50.5 from 50 leaves -0.5, which brings the
        // in-debt message.
        assertEquals(-0.5, ManaManager.of(player).getCurrentMana(), 1e-9);
        assertEquals("message.mo_mana.in_debt", lastMessage(player));
    }

    @Test
    void discardingDropsTheFrontSpellAndTheQueuedOneMovesUp() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Discarder");
        prepare(player, 1, false, 20);
        prepare(player, 2, true, 30);

        send(player, new DiscardSpellC2SPayload());
        assertEquals(30, held(player).committedMana(), 1e-9);
        assertEquals(0, last(player, PreparedSpellS2CPayload.class).queuedCount());
        assertEquals("message.mo_mana.spell_discarded", lastMessage(player));

        send(player, new DiscardSpellC2SPayload());
        assertNull(held(player));
        assertEquals(PreparedSpellS2CPayload.EMPTY, last(player, PreparedSpellS2CPayload.class));
        assertEquals(100, ManaManager.of(player).getCurrentMana(), 1e-9);
    }

    @Test
    void recastIsLockedUntilItsAdvancementThenKeepsItsTierAndCompoundsUpToTheCap() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Recaster");
        prepare(player, 1, false, 38);
        send(player, new ReleaseSpellC2SPayload(null));
        // The 10 ticks let the cooldown pass, so only the missing recast advancement can refuse
        // the next step.
        server.tick(10);

        send(player, new RecastSpellC2SPayload(false));
        assertEquals("message.mo_mana.recast_unknown", lastMessage(player));
        assertNull(held(player));

        award(player, "minecraft:story/follow_ender_eye");
        // Earning the advancement syncs recast as known and shows a title keyed
        // rune.mo_mana.recast.
        assertTrue(last(player, RuneKnowledgeS2CPayload.class).recast());
        assertTrue(player.connection.sentPackets().stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t
                && "rune.mo_mana.recast".equals(key(t.text()))));

        // 38 * 1.15 is past tier II's threshold of 40, yet the recast keeps the tier it remembers.
        send(player, new RecastSpellC2SPayload(false));
        assertEquals(38 * 1.15, held(player).committedMana(), 1e-9);
        // The remembered tier is carried alike in the prepared-spell, pose, flash and particle
        // payloads.
        assertEquals(ManipulationTier.I, last(player, PreparedSpellS2CPayload.class).lockedTier());
        assertEquals(ManipulationTier.I.ordinal(), last(player, CastingPoseS2CPayload.class).tier());
        send(player, new ReleaseSpellC2SPayload(null));
        assertEquals(ManipulationTier.I.ordinal(), last(player, CastCircleFlashS2CPayload.class).tier());
        assertEquals(ManipulationTier.I.ordinal(), last(player, SpellParticlePatternS2CPayload.class).tier());

        // Infinite mana lets the chain run without the overdraw limit refusing a release.
        ManaManager.of(player).setInfiniteMana(true);
        for (int chain = 2; chain <= 5; chain++) {
            server.tick(10);
            send(player, new RecastSpellC2SPayload(false));
            // Each recast multiplies the original 38 by 1.15 once more, so chain n commits 38 *
            // 1.15^n; chain 5 commits about 76.4.
            assertEquals(38 * Math.pow(1.15, chain), held(player).committedMana(), 1e-9);
            assertEquals(chain, last(player, PreparedSpellS2CPayload.class).recastChain());
            send(player, new ReleaseSpellC2SPayload(null));
        }
        send(player, new RecastSpellC2SPayload(false));
        // One recast past chain 5 is refused as exhausted.
        assertEquals("message.mo_mana.recast_exhausted", lastMessage(player));
    }

    @Test
    void aBlankRecastAdvancementGatesNothing() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Ungated");
        prepare(player, 1, false, 38);
        send(player, new ReleaseSpellC2SPayload(null));
        server.tick(10);

        MoManaConfig.get().progression.recastAdvancement = "";
        try {
            send(player, new RecastSpellC2SPayload(false));
        } finally {
            // Restored even if the send throws, since the config is shared by all tests.
            MoManaConfig.get().progression.recastAdvancement = "minecraft:story/follow_ender_eye";
        }
        // The recast went through although the follow_ender_eye advancement was never earned.
        assertEquals(38 * 1.15, held(player).committedMana(), 1e-9);
    }

    @Test
    void aCompositionExpiresAfterTheLongestCastTime() throws InterruptedException {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Slow");
        // A 0 ms limit makes any composition overdue by the next tick; the 5 ms sleep makes sure
        // the clock has moved past its start.
        MoManaConfig.get().casting.maxCastDurationMs = 0;
        try {
            send(player, new BeginCompositionC2SPayload(4, false));
            Thread.sleep(5);
            server.tickServer();
        } finally {
            // Restored to 30 000 ms, which later tests rely on.
            MoManaConfig.get().casting.maxCastDurationMs = 30_000L;
        }
        assertEquals(4, last(player, CompositionCancelledS2CPayload.class).sessionId());
        assertEquals("message.mo_mana.composition_expired", lastMessage(player));
        assertFalse(ServerCastingManager.isSpellPending(player));
    }

    @Test
    void deathCancelsTheCompositionAndClearsHeldSpells() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Doomed");
        prepare(player, 1, false, 20);
        // A queueing composition is left open while the first spell is held.
        send(player, new BeginCompositionC2SPayload(2, true));

        player.hurt(new DamageSources(player.level().registryAccess()).generic(), 1000);

        // Death cancels the open session 2, clears the held spell with an EMPTY sync, and leaves
        // nothing to recall.
        assertEquals(2, last(player, CompositionCancelledS2CPayload.class).sessionId());
        assertNull(held(player));
        assertEquals(PreparedSpellS2CPayload.EMPTY, last(player, PreparedSpellS2CPayload.class));
        assertFalse(ServerCastingManager.recall(player).isPresent());
    }

    @Test
    void anEarnedAdvancementTeachesItsRuneWithATitleAChatLineAndASync() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Learner");

        // Earning lava_bucket must teach Ignite with a knowledge sync, a title showing the rune's
        // English name and a chat line.
        award(player, "minecraft:story/lava_bucket");

        assertTrue(RuneKnowledgeManager.knows(player, RuneDefinitions.IGNITE));
        assertEquals(List.of(IGNITE), last(player, RuneKnowledgeS2CPayload.class).known());
        assertTrue(player.connection.sentPackets().stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t
                && "Ignite".equals(t.text().getString())));
        assertTrue(player.messages.stream().anyMatch(m -> "message.mo_mana.rune_learned".equals(key(m))));
    }

    @Test
    void anAdvancementDoneWhileRuneUnlockingWasOffTeachesItsRuneOnTheNextJoin() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Late");
        MoManaConfig.get().progression.unlockRunesFromAdvancements = false;
        try {
            award(player, "minecraft:story/lava_bucket");
        } finally {
            MoManaConfig.get().progression.unlockRunesFromAdvancements = true;
        }
        // With unlocking off, the award teaches nothing at once; the rune must be granted from
        // completed advancements when the saved player joins again.
        assertFalse(RuneKnowledgeManager.knows(player, RuneDefinitions.IGNITE));
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        server.getPlayerList().remove(player);

        ServerPlayer back = server.getPlayerList().placeNewPlayer("Late", saved);

        assertTrue(RuneKnowledgeManager.knows(back, RuneDefinitions.IGNITE));
    }

    @Test
    void bindingTogglesAKnownRuneOnceAllAreKnownButNeverTheLastUsableOne() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Binder");
        send(player, new BindRuneC2SPayload(IGNITE));
        // Binding is locked until the advancement of every rune in the config has been earned.
        assertEquals("message.mo_mana.bind_locked", lastMessage(player));

        MoManaConfig.get().progression.runeAdvancements.values().forEach(id -> award(player, id));
        send(player, new BindRuneC2SPayload(IGNITE));
        assertTrue(RuneKnowledgeManager.of(player).isBound(RuneDefinitions.IGNITE));
        assertEquals(List.of(IGNITE), last(player, RuneKnowledgeS2CPayload.class).bound());
        int messages = player.messages.size();
        send(player, new BindRuneC2SPayload(ResourceLocation.parse("mo_mana:nope")));
        // An unknown rune id is ignored without sending any message.
        assertEquals(messages, player.messages.size());

        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (rune != RuneDefinitions.IGNITE) send(player, new BindRuneC2SPayload(rune.id()));
        }
        // Binding each remaining rune in turn runs into the rule that one usable rune must stay,
        // so the last attempt is refused and PROJECT remains usable.
        assertEquals("message.mo_mana.bind_last", lastMessage(player));
        assertEquals(List.of(RuneDefinitions.PROJECT), RuneKnowledgeManager.of(player).usableRunes());

        send(player, new BindRuneC2SPayload(IGNITE));
        // Binding an already bound rune toggles it off.
        assertFalse(RuneKnowledgeManager.of(player).isBound(RuneDefinitions.IGNITE));
    }

    @Test
    void aRuneBoundWhileAllRunesAreKnownStaysBoundAfterARelog() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Knowing");
        // With knowAllRunes on, a rune can be bound without its advancement, and the binding must
        // survive a save and reload.
        MoManaConfig.get().progression.knowAllRunes = true;
        try {
            send(player, new BindRuneC2SPayload(RuneDefinitions.CONDENSE.id()));
            CompoundTag saved = player.saveWithoutId(new CompoundTag());
            server.getPlayerList().remove(player);

            ServerPlayer back = server.getPlayerList().placeNewPlayer("Knowing", saved);

            assertTrue(RuneKnowledgeManager.of(back).isBound(RuneDefinitions.CONDENSE));
        } finally {
            // Restored so later tests again need advancements to learn runes.
            MoManaConfig.get().progression.knowAllRunes = false;
        }
    }

    @Test
    void castsAreRefusedWithTheReasonAndNothingIsSpent() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = caster(server, "Refused");
        send(player, new ReleaseSpellC2SPayload(null));
        assertEquals("message.mo_mana.nothing_prepared", lastMessage(player));
        assertEquals(MoManaNetworking.FEEDBACK_REJECTED, feedback(player));

        // Each row gives a rune id, a form id and the expected key: an unknown rune, an unknown
        // form, and a known form with a rune the caster has not learned.
        String[][] cases = {{"mo_mana:nope", NOVA.toString(), "message.mo_mana.rejected.unknown_manipulation"},
            {IGNITE.toString(), "mo_mana:nope", "message.mo_mana.rejected.unknown_form"},
            {RuneDefinitions.CONDENSE.id().toString(), NOVA.toString(), "message.mo_mana.rune_unknown"}};
        for (String[] refused : cases) {
            send(player, new BeginCompositionC2SPayload(1, false));
            send(player, new PrepareSpellC2SPayload(1, ResourceLocation.parse(refused[0]), ResourceLocation.parse(refused[1]), 20));
            assertEquals(refused[2], lastMessage(player));
            assertNull(held(player));
        }

        prepare(player, 2, false, 181);
        send(player, new ReleaseSpellC2SPayload(null));
        assertEquals("message.mo_mana.rejected.exceeds_overdraw", lastMessage(player));
        // 181 committed against 100 mana exceeds the allowed overdraw, so release is refused, the
        // spell stays held and no mana is spent.
        assertEquals(181, held(player).committedMana(), 1e-9);
        assertEquals(100, ManaManager.of(player).getCurrentMana(), 1e-9);

        for (int i = 0; i < HeldSpell.MAX_QUEUED; i++) prepare(player, 3 + i, true, 10);
        send(player, new BeginCompositionC2SPayload(9, true));
        assertEquals("message.mo_mana.queue_full", lastMessage(player));
        // With the queue filled to MAX_QUEUED, a further queueing composition is refused and
        // cancelled under its session id 9.
        assertEquals(9, last(player, CompositionCancelledS2CPayload.class).sessionId());
    }
}
