/*
 * Wires up the mod's packets. registerCommon registers a receiver for each client-to-server
 * payload. Each receiver queues its handler and calls into casting, tattoo, rune-binding or summon
 * logic with the sending ServerPlayer. It also sends the config to every joining player and
 * registers the casting manager's lifecycle hooks. Server-to-client payload types are declared
 * only when the platform environment is SERVER. The static send methods build a payload from the
 * player's current server state and push it with NetworkManager.sendToPlayer.
 */
package dev.solbevan.mo_mana.network;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrders;
import dev.solbevan.mo_mana.item.Annulment;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneBinding;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;

public final class MoManaNetworking {

    /**
     * Byte codes passed as the kind argument of sendCastFeedback.
     */
    public static final byte FEEDBACK_SUCCESS = 0;
    public static final byte FEEDBACK_REJECTED = 1;
    public static final byte FEEDBACK_CATASTROPHE = 2;
    public static final byte FEEDBACK_PREPARED = 3;

    private MoManaNetworking() {}

    /** The sending player of a packet that is only valid server-side. */
    private static ServerPlayer sender(final NetworkManager.PacketContext context) {
        // The unchecked cast holds because every caller is one of the C2S receivers below, which
        // run on the server.
        return (ServerPlayer) context.getPlayer();
    }

    public static void registerCommon() {
        // Runs before any receiver is registered, and does nothing unless the environment is
        // SERVER.
        declareClientBoundTypes();

        // Every receiver defers its work through context.queue, so the handler runs on the game
        // thread rather than the network thread and can touch player and world state.
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                BeginCompositionC2SPayload.ID,
                BeginCompositionC2SPayload.CODEC,
                (payload, context) -> context.queue(() ->
                        ServerCastingManager.beginComposition(sender(context), payload.sessionId(), payload.queueing())
                )
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                CancelCompositionC2SPayload.ID,
                CancelCompositionC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.cancelComposition(sender(context)))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                PrepareSpellC2SPayload.ID,
                PrepareSpellC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.prepareSpell(
                        sender(context), payload.sessionId(), payload.rune(), payload.form(), payload.committedMana()
                ))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ReleaseSpellC2SPayload.ID,
                ReleaseSpellC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.releaseSpell(sender(context), payload.targetPosition()))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                DiscardSpellC2SPayload.ID,
                DiscardSpellC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.discardSpell(sender(context)))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                RecastSpellC2SPayload.ID,
                RecastSpellC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.recastSpell(sender(context), payload.queueing()))
        );
        // Client-sent ints are clamped before indexing: a stage of -4 becomes 0, and one past the
        // end becomes the last CastStage. The tier is clamped to 0..2, which needs
        // ManipulationTier to have at least three values. A null rune id passes through as null
        // without a registry lookup.
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                CompositionProgressC2SPayload.ID,
                CompositionProgressC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.updateProgress(
                        sender(context),
                        CastStage.values()[Math.max(0, Math.min(payload.stage(), CastStage.values().length - 1))],
                        payload.rune() == null ? null : RuneDefinitionRegistry.get(payload.rune()),
                        ManipulationTier.values()[Math.max(0, Math.min(payload.tier(), 2))]
                ))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                AnnulTattooC2SPayload.ID,
                AnnulTattooC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> Annulment.handle(sender(context), payload.typeValue()))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                RebirthC2SPayload.ID,
                RebirthC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> Annulment.wipe(sender(context)))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                BindRuneC2SPayload.ID,
                BindRuneC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> RuneBinding.toggle(sender(context), payload.rune()))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                OrderSummonC2SPayload.ID,
                OrderSummonC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> SummonOrders.handle(
                        sender(context), payload.summonId(), payload.command(), payload.targetId(), payload.allSummons()))
        );

        // Every joining player gets the current config through syncConfig.
        PlayerEvent.PLAYER_JOIN.register(MoManaNetworking::syncConfig);

        ServerCastingManager.registerLifecycleHooks();
    }

    /**
     * Register every server-to-client payload type and codec, but only when running in a server
     * environment.
     */
    private static void declareClientBoundTypes() {
        if (Platform.getEnvironment() != Env.SERVER) {
            return;
        }
        // Each line pairs a payload ID with its codec, so the server can encode that payload when
        // it sends it.
        NetworkManager.registerS2CPayloadType(ManaSyncS2CPayload.ID, ManaSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastFeedbackS2CPayload.ID, CastFeedbackS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastCircleFlashS2CPayload.ID, CastCircleFlashS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CompositionCancelledS2CPayload.ID, CompositionCancelledS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(PreparedSpellS2CPayload.ID, PreparedSpellS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(RuneKnowledgeS2CPayload.ID, RuneKnowledgeS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(SpellParticlePatternS2CPayload.ID, SpellParticlePatternS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(ConfigSyncS2CPayload.ID, ConfigSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(GroundEffectS2CPayload.ID, GroundEffectS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastingPoseS2CPayload.ID, CastingPoseS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(TattooSyncS2CPayload.ID, TattooSyncS2CPayload.CODEC);
    }

    // --- Server-to-client sends -------------------------------------------------

    /** Send the server config to the player. */
    public static void syncConfig(final ServerPlayer player) {
        // Serialises the whole config with MoManaConfig.toJson on every call.
        NetworkManager.sendToPlayer(player, new ConfigSyncS2CPayload(MoManaConfig.toJson()));
    }

    /** Tell {@code player}'s client that the composition session {@code sessionId} was cancelled. */
    public static void cancelComposition(final ServerPlayer player, final int sessionId) {
        NetworkManager.sendToPlayer(player, new CompositionCancelledS2CPayload(sessionId));
    }

    /**
     * Reads the live ManaData and sends all six fields to the caster alone.
     */
    public static void syncMana(final ServerPlayer caster) {
        final ManaData data = ManaManager.of(caster);
        NetworkManager.sendToPlayer(caster, new ManaSyncS2CPayload(
                data.getCurrentMana(),
                data.getMaxMana(),
                data.getMaxManaDebt(),
                data.getRegenPerSecond(),
                data.getManaEfficiency(),
                data.isInfiniteMana()
        ));
    }

    /** Broadcast {@code caster}'s current pose to the players tracking them (and themselves). */
    public static void broadcastPose(final ServerPlayer caster, final CastingPose pose) {
        // Enums are sent as ordinals, and the caster's entity ID lets receiving clients tell whose
        // pose it is.
        final CastingPoseS2CPayload payload = new CastingPoseS2CPayload(
                caster.getId(),
                pose.stage().ordinal(),
                pose.holding(),
                pose.rune(),
                pose.tier().ordinal(),
                pose.seed()
        );
        for (final ServerPlayer watcher : Watchers.tracking(caster)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        NetworkManager.sendToPlayer(caster, payload);
    }

    /** Sync the per-type tattoo counts and capacity to {@code player}. */
    public static void syncTattoos(final ServerPlayer player) {
        final TattooData data = Tattoos.of(player);
        NetworkManager.sendToPlayer(player, new TattooSyncS2CPayload(data.countsInOrder(), data.capacity()));
    }

    /** Push the authoritative prepared-spell state to {@code player}. */
    public static void syncPreparedSpell(final ServerPlayer player) {
        // A missing prepared spell is sent as the shared EMPTY payload. Otherwise the queued count
        // comes from the player's held state in ServerCastingManager.
        final PreparedSpell prepared = ServerCastingManager.preparedSpell(player);
        NetworkManager.sendToPlayer(player, prepared == null
                ? PreparedSpellS2CPayload.EMPTY
                : new PreparedSpellS2CPayload(
                        prepared.rune().id(),
                        prepared.form().id(),
                        prepared.committedMana(),
                        prepared.lockedTier(),
                        prepared.recastChain(),
                        ServerCastingManager.held(player).queuedCount()
                )
        );
    }

    /** Push {@code player}'s learned and bound runes and whether recast is unlocked. */
    public static void syncRuneKnowledge(final ServerPlayer player) {
        final RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // Known and bound IDs are copied into new ArrayLists, so the payload keeps its own lists
        // as they were at send time.
        NetworkManager.sendToPlayer(player, new RuneKnowledgeS2CPayload(
                new ArrayList<>(knowledge.knownIds()),
                new ArrayList<>(knowledge.boundIds()),
                RecastUnlock.isUnlocked(player)));
    }

    /** Tell {@code player}'s client how its most recent cast resolved, for the feedback cue. */
    public static void sendCastFeedback(final ServerPlayer player, final byte kind) {
        NetworkManager.sendToPlayer(player, new CastFeedbackS2CPayload(kind));
    }

    /** Send {@code caster}'s cast circle to their client. */
    public static void sendCastCircleFlash(final ServerPlayer caster, final CastingPose pose) {
        // Unlike broadcastPose, only the caster receives this, and it carries just the rune, tier
        // ordinal and seed of the pose.
        NetworkManager.sendToPlayer(caster, new CastCircleFlashS2CPayload(pose.rune(), pose.tier().ordinal(), pose.seed()));
    }
}
