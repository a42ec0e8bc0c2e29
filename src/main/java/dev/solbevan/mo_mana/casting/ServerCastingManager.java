/*
 * Tracks per-player spell casting on the server, keyed by UUID: an open composition session, its
 * live progress pose, the last pose broadcast and the tick of the last committed cast, while held
 * spells and recast memory live on the player entity through holder interfaces. A composition
 * opens with beginComposition, is refined by updateProgress, and ends in prepareSpell,
 * cancelComposition or expiry in the server tick; recastSpell is a second route to holding a
 * spell. releaseSpell resolves the first held spell through SpellResolver, enforces the cast
 * cooldown and advances the held queue. State changes end in syncPose, which broadcasts only when
 * the computed pose differs from the last one stored.
 */
package dev.solbevan.mo_mana.casting;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.SpellResolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side manager for spell composition sessions and held spells.
 */
public final class ServerCastingManager {

    // ---- composition session state ---------------------------------

    private record Session(int sessionId, long startedAtMs, boolean queueing) {
        /**
         * Uses wall-clock milliseconds and a strict comparison, so a session exactly at the limit
         * is still live: with a 10000 ms limit and a start at 1000, it is live at 11000 and
         * expired at 11001.
         */
        boolean isExpired(long nowMs) {
            return nowMs - startedAtMs > MoManaConfig.get().casting.maxCastDurationMs;
        }
    }

    /**
     * At most one open session per player, since beginComposition's put replaces any earlier
     * session for the same UUID.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Last pose broadcast per player, kept only while visible; syncPose compares against it to
     * skip repeat broadcasts.
     */
    private static final Map<UUID, CastingPose> POSES = new HashMap<>();
    /**
     * Live composition pose, set by beginComposition and updateProgress and always removed
     * together with the session; while present it outranks the held-spell pose.
     */
    private static final Map<UUID, CastingPose> PROGRESS = new HashMap<>();
    /**
     * Game time of the last committed release; rejected releases never update it, so they do not
     * start a cooldown.
     */
    private static final Map<UUID, Long> LAST_CAST_TICK = new HashMap<>();

    private ServerCastingManager() {
    }

    // ---- hooks -----------------------------------------------------

    /**
     * Registers the server-tick and player-lifecycle listeners that keep held
     * spells, compositions and the casting pose consistent across logins,
     * respawns, deaths and disconnects.
     */
    public static void registerLifecycleHooks() {
        // Clean up on disconnect.
        PlayerEvent.PLAYER_QUIT.register(quitting -> {
            UUID id = quitting.getUUID();
            // Drops the session and its progress pose without sending a cancel packet.
            removeComposition(id);
            LAST_CAST_TICK.remove(id);
            GroundSynergy.forget(id);
            // With the cached pose gone, the next syncPose after rejoining has nothing to match
            // and broadcasts afresh.
            POSES.remove(id);
        });

        // Re-sync the HUD and the held pose whenever a player joins or
        // respawns; carry held spells and recast memory over to the clone.
        PlayerEvent.PLAYER_JOIN.register(player -> {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        });
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) -> {
            // Runs whatever the alive flag is, so held spells and recast memory reach the new
            // entity unless the death hook already cleared them.
            ServerCastingManager.held(newPlayer).copyFrom(ServerCastingManager.held(oldPlayer));
            ServerCastingManager.recall(newPlayer).copyFrom(ServerCastingManager.recall(oldPlayer));
        });
        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, conqueredEnd, removalReason) -> {
            MoManaNetworking.syncPreparedSpell(newPlayer);
            syncPose(newPlayer);
        });

        // Cancel any half-finished composition when the caster dies, and
        // optionally clear the held spell and recast memory.
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            // Only server players are handled; every other living death passes through unchanged.
            if (entity instanceof ServerPlayer player) {
                cancelComposition(player);
                if (MoManaConfig.get().casting.clearPreparedSpellOnDeath) {
                    clearPrepared(player);
                    ServerCastingManager.recall(player).clear();
                }
            }
            // Passing lets the death proceed and other listeners run.
            return EventResult.pass();
        });

        // Expire timed-out compositions and held spells.
        TickEvent.SERVER_POST.register(ServerCastingManager::tick);
    }

    /**
     * Session expiry uses wall-clock time while held-spell expiry uses level game time and the
     * configured lifetime in ticks, so the two timeouts are measured differently.
     */
    private static void tick(MinecraftServer server) {
        long nowMs = System.currentTimeMillis();
        int lifetime = MoManaConfig.get().casting.preparedSpellLifetimeTicks;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Session expired = removeExpiredComposition(player.getUUID(), nowMs);
            if (expired != null) {
                MoManaNetworking.cancelComposition(player, expired.sessionId());
                // Runs after the session is removed so the pose falls back to the held spell, or
                // to none.
                syncPose(player);
                reject(player, "message.mo_mana.composition_expired");
            }
            // Held spells disperse when left too long.
            if (ServerCastingManager.held(player).expire(player.level().getGameTime(), lifetime)) {
                MoManaNetworking.syncPreparedSpell(player);
                syncPose(player);
                player.displayClientMessage(
                        Component.translatable("message.mo_mana.spell_dispersed")
                                .withStyle(ChatFormatting.GRAY), true);
            }
        }
    }

    // ---- composition session lifecycle -------------------------------

    /**
     * Opens a composition session. Dead players, spectators and anyone who
     * cannot prepare another spell are refused and told to cancel.
     */
    public static boolean beginComposition(ServerPlayer player, int sessionId, boolean queueing) {
        // Dead and spectating players get only the cancel packet, while canPrepare sends its own
        // rejection message before the cancel.
        if (!player.isAlive() || player.isSpectator() || !canPrepare(player, queueing)) {
            MoManaNetworking.cancelComposition(player, sessionId);
            return false;
        }
        // Progress starts at the manipulation-drawing stage with no rune and tier I; the session
        // id fills the slot that heldPoseOf uses for its seed.
        SESSIONS.put(player.getUUID(), new Session(sessionId, System.currentTimeMillis(), queueing));
        PROGRESS.put(player.getUUID(), new CastingPose(CastStage.DRAWING_MANIPULATION, false, null, ManipulationTier.I, sessionId));
        syncPose(player);
        return true;
    }

    /**
     * Can be called with no session open; the pose is still resynced.
     */
    public static void cancelComposition(ServerPlayer player) {
        Session session = removeComposition(player.getUUID());
        if (session != null) {
            MoManaNetworking.cancelComposition(player, session.sessionId());
        }
        syncPose(player);
    }

    /**
     * Removes progress and session together so a progress pose never outlives its session.
     */
    private static @Nullable Session removeComposition(UUID id) {
        PROGRESS.remove(id);
        return SESSIONS.remove(id);
    }

    private static @Nullable Session removeExpiredComposition(UUID id, long nowMs) {
        Session session = SESSIONS.get(id);
        // Returns the removed session only when it has expired; otherwise the session stays and
        // null is returned.
        return session != null && session.isExpired(nowMs) ? removeComposition(id) : null;
    }

    public static void updateProgress(ServerPlayer player, CastStage stage, @Nullable RuneDefinition rune, ManipulationTier tier) {
        Session session = SESSIONS.get(player.getUUID());
        // The session id comes from the server-side session, not the caller, and updates arrive
        // ignored without a session or for an inactive stage.
        if (session == null || !stage.isActive()) return;
        PROGRESS.put(player.getUUID(), new CastingPose(stage, false, rune == null ? null : rune.id(), tier, session.sessionId()));
        syncPose(player);
    }

    public static void syncPose(ServerPlayer player) {
        CastingPose pose = poseOf(player);
        CastingPose previous = POSES.get(player.getUUID());
        // Equal poses are skipped, so repeated calls with unchanged state send nothing.
        if (pose.equals(previous)) return;
        // Invisible poses are still broadcast but never cached.
        if (pose.visible()) {
            POSES.put(player.getUUID(), pose);
        } else {
            POSES.remove(player.getUUID());
        }
        MoManaNetworking.broadcastPose(player, pose);
    }

    private static CastingPose poseOf(ServerPlayer player) {
        CastingPose composing = PROGRESS.get(player.getUUID());
        // An open composition always takes precedence over the held-spell pose.
        if (composing != null) return composing;
        return heldPoseOf(player);
    }

    private static CastingPose heldPoseOf(ServerPlayer player) {
        PreparedSpell prepared = held(player).get();
        if (prepared == null) return CastingPose.NONE;
        ManaData mana = ManaManager.of(player);
        // The tier is recomputed from the player's current max mana and efficiency, so the
        // displayed circle can change when those change.
        ManipulationTier tier = prepared.toComposition(TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency())).tier();
        // Deterministic for the same rune, form and tier, so syncPose's equality check suppresses
        // rebroadcasts; the 31L keeps the arithmetic in long, e.g. hashes 10 and 3 with ordinal 2
        // give 310 + 21 + 2 = 333.
        long seed = prepared.rune().id().hashCode() * 31L + prepared.form().id().hashCode() * 7L + tier.ordinal();
        return new CastingPose(CastStage.IDLE, true, prepared.rune().id(), tier, seed);
    }

    public static boolean isSpellPending(ServerPlayer player) {
        // Pending means either a composition is open or at least one spell is held.
        return SESSIONS.containsKey(player.getUUID()) || held(player).get() != null;
    }

    // ---- compose ---------------------------------------------------

    /**
     * Completes a wand composition and holds the result as a
     * {@link PreparedSpell}. Unknown rune or form ids and invalid mana
     * amounts are rejected before anything is stored.
     *
     * @return {@code true} when the session was accepted and a spell held
     */
    public static boolean prepareSpell(ServerPlayer player, int sessionId, ResourceLocation runeId, ResourceLocation formId, double committedMana) {
        Session session = SESSIONS.get(player.getUUID());
        // A stale or mismatched session id is refused without touching the current session.
        if (session == null || session.sessionId() != sessionId) {
            reject(player, "message.mo_mana.no_active_composition");
            return false;
        }
        // The session is consumed before any further check, so every later rejection still ends
        // the composition and the client must begin again.
        removeComposition(player.getUUID());
        syncPose(player);
        // Checked here as well because the tick may not have expired this session yet.
        if (session.isExpired(System.currentTimeMillis())) {
            reject(player, "message.mo_mana.composition_expired");
            return false;
        }
        // Re-run against the current held state, which can differ from when the session began.
        if (!canPrepare(player, session.queueing())) return false;

        RuneDefinition rune = RuneDefinitionRegistry.get(runeId);
        if (rune == null) {
            reject(player, rejectionKey(SpellResolver.Rejection.UNKNOWN_MANIPULATION));
            return false;
        }
        if (!canUseRune(player, rune)) return false;
        SpellForm form = SpellFormRegistry.get(formId);
        if (form == null) {
            reject(player, rejectionKey(SpellResolver.Rejection.UNKNOWN_FORM));
            return false;
        }
        // Rejects NaN, both infinities and negatives; zero passes and is raised to the minimum
        // floor below.
        if (Double.isNaN(committedMana) || Double.isInfinite(committedMana) || committedMana < 0.0) {
            reject(player, rejectionKey(SpellResolver.Rejection.INVALID_MANA));
            return false;
        }

        ManaData mana = ManaManager.of(player);
        TierThresholds thresholds = TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency());
        // Even an underpowered call is charged at least the minimum floor.
        double charged = thresholds.atLeastMinimum(committedMana);
        PreparedSpell prepared = new PreparedSpell(rune, form, charged, player.level().getGameTime());
        // Queueing appends; otherwise set is used, and canPrepare has already ensured nothing is
        // held.
        if (session.queueing()) {
            held(player).enqueue(prepared);
        } else {
            held(player).set(prepared);
        }
        // Recast memory records the charged amount and its tier, not the amount the client
        // requested.
        recall(player).remember(rune, form, charged, thresholds.tierFor(charged));
        // Synced only after the spell is stored so the pose shows the held circle.
        syncPose(player);
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.7F, 1.0F);
        MoManaNetworking.syncPreparedSpell(player);
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_PREPARED);
        if (session.queueing()) {
            announceQueued(player, prepared, thresholds);
        } else {
            player.displayClientMessage(
                    Component.translatable("message.mo_mana.spell_prepared", prepared.describe(thresholds))
                            .withStyle(ChatFormatting.AQUA), true);
        }
        return true;
    }

    // ---- held-spell storage ------------------------------------------

    public static HeldSpell held(Player player) {
        // Every Player passed here must implement HeldSpellHolder, otherwise the cast throws
        // ClassCastException.
        return ((HeldSpellHolder) player).mo_mana$getHeldSpell();
    }

    public static @Nullable PreparedSpell preparedSpell(ServerPlayer player) {
        return held(player).get();
    }

    public static RecastMemory recall(Player player) {
        // Same holder pattern as held: the player entity itself must implement RecastMemoryHolder.
        return ((RecastMemoryHolder) player).mo_mana$getRecastMemory();
    }

    // ---- recast ------------------------------------------------------

    /**
     * Holds a fresh copy of the caster's most recently woven spell, at the
     * cost given by its recast memory.
     */
    public static boolean recastSpell(ServerPlayer player, boolean queueing) {
        // Dead or spectating players are refused silently, with no message or feedback packet.
        if (!player.isAlive() || player.isSpectator()) return false;
        if (!MoManaConfig.get().casting.allowRecast) {
            reject(player, "message.mo_mana.recast_disabled");
            return false;
        }
        if (SESSIONS.containsKey(player.getUUID())) {
            // Any open composition is cancelled first, even when the recast is then refused.
            cancelComposition(player);
        }
        // Gives a recast-specific message before canPrepare would reject the same case with the
        // generic holding message.
        if (held(player).get() != null && !queueing) {
            reject(player, "message.mo_mana.recast_holding");
            return false;
        }
        if (!canPrepare(player, queueing)) return false;
        // Creative players skip the unlock check.
        if (!player.isCreative() && !RecastUnlock.isUnlocked(player)) {
            reject(player, "message.mo_mana.recast_unknown");
            return false;
        }
        RecastMemory memory = recall(player);
        if (!memory.isPresent()) {
            reject(player, "message.mo_mana.recast_nothing");
            return false;
        }
        RuneDefinition rune = memory.rune();
        SpellForm form = memory.form();
        if (rune == null || form == null) {
            reject(player, "message.mo_mana.recast_nothing");
            return false;
        }
        if (!canUseRune(player, rune)) return false;
        if (!memory.canRecast()) {
            reject(player, "message.mo_mana.recast_exhausted");
            return false;
        }
        // The cost is read before advance; a non-finite cost aborts silently and leaves the memory
        // unadvanced.
        double cost = memory.nextCost();
        if (Double.isNaN(cost) || Double.isInfinite(cost)) return false;
        memory.advance();
        // Tier and chain are read after advance, so the held spell carries the incremented chain.
        PreparedSpell prepared = new PreparedSpell(rune, form, cost, player.level().getGameTime(), memory.tier(), memory.chain());
        if (queueing) {
            held(player).enqueue(prepared);
        } else {
            held(player).set(prepared);
        }
        syncPose(player);
        // A higher pitch than prepareSpell's 1.0 sets recasts apart audibly.
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.7F, 1.15F);
        MoManaNetworking.syncPreparedSpell(player);
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_PREPARED);
        ManaData mana = ManaManager.of(player);
        if (queueing) {
            announceQueued(player, prepared, TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()));
        } else {
            player.displayClientMessage(
                    Component.translatable("message.mo_mana.spell_recast", prepared.describe(TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency())), memory.chain())
                            .withStyle(ChatFormatting.AQUA), true);
        }
        return true;
    }

    // ---- release ---------------------------------------------------

    /**
     * Releases the held spell through {@link SpellResolver}.
     */
    public static SpellResolver.Outcome releaseSpell(ServerPlayer player, @Nullable Vec3 clientTarget) {
        // Always the first held spell; queued spells wait until advance moves them forward.
        PreparedSpell prepared = held(player).get();
        if (prepared == null) {
            reject(player, "message.mo_mana.nothing_prepared");
            return SpellResolver.Outcome.rejected(SpellResolver.Rejection.NOTHING_PREPARED);
        }
        // Rune permission is checked again at release, not only when the spell was prepared.
        if (!canUseRune(player, prepared.rune())) return SpellResolver.Outcome.rejected(SpellResolver.Rejection.NOT_ALLOWED_TO_CAST);
        long now = player.level().getGameTime();
        Long last = LAST_CAST_TICK.get(player.getUUID());
        // A null entry means no committed cast yet; with a 20-tick cooldown and a last cast at
        // 100, tick 115 is rejected (15 < 20) and tick 120 is allowed.
        if (last != null && now - last < MoManaConfig.get().casting.castCooldownTicks) {
            reject(player, rejectionKey(SpellResolver.Rejection.ON_COOLDOWN));
            return SpellResolver.Outcome.rejected(SpellResolver.Rejection.ON_COOLDOWN);
        }
        // Snapshot the held spell's circle for the release flash before the spell
        // commits — the prepared state is about to be consumed.
        CastingPose circle = heldPoseOf(player);

        // On rejection the method returns before the cooldown is recorded and before advancing, so
        // the spell stays held.
        SpellResolver.Outcome outcome = SpellResolver.resolve(player, prepared, clientTarget);
        if (outcome.rejection() != null) {
            reject(player, rejectionKey(outcome.rejection()));
            return outcome;
        }

        LAST_CAST_TICK.put(player.getUUID(), now);
        // Flash the snapshotted circle for the committed spell.
        MoManaNetworking.sendCastCircleFlash(player, circle);
        // Consumes the released spell only after the resolver accepted it.
        advancePrepared(player);
        return outcome;
    }

    // ---- held-spell lifecycle ---------------------------------------

    /**
     * Moves on to the next held spell and, if anything changed, syncs the
     * held spell and the pose.
     */
    private static void advancePrepared(ServerPlayer player) {
        // advance reports whether anything changed; syncing is skipped when nothing did.
        if (held(player).advance()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        }
    }

    /**
     * Clears the caster's held spells and, if anything changed, syncs the
     * held spell and the pose.
     */
    public static void clearPrepared(ServerPlayer player) {
        if (held(player).clear()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        }
    }

    /**
     * Drops the first held spell without casting it or touching the cooldown; the message appears
     * only when something was removed.
     */
    public static void discardSpell(ServerPlayer player) {
        if (held(player).advance()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
            player.displayClientMessage(
                    Component.translatable("message.mo_mana.spell_discarded").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Queueing needs free queue room; a direct prepare needs nothing held. Both refusals send
     * their own rejection.
     */
    private static boolean canPrepare(ServerPlayer player, boolean queueing) {
        if (queueing && !held(player).canQueue()) {
            reject(player, "message.mo_mana.queue_full");
            return false;
        }
        if (!queueing && held(player).isPresent()) {
            reject(player, "message.mo_mana.spell_holding");
            return false;
        }
        return true;
    }

    private static void announceQueued(ServerPlayer player, PreparedSpell prepared, TierThresholds thresholds) {
        // The count is read after enqueue, so it includes the spell just added, shown against
        // HeldSpell.MAX_QUEUED.
        player.displayClientMessage(
                Component.translatable("message.mo_mana.spell_queued",
                                prepared.describe(thresholds), held(player).queuedCount(), HeldSpell.MAX_QUEUED)
                        .withStyle(ChatFormatting.AQUA), true);
    }

    // ---- guards ----------------------------------------------------

    private static boolean canUseRune(ServerPlayer player, RuneDefinition rune) {
        // Creative players may use any rune.
        if (player.isCreative()) return true;
        // Knowledge is checked before binding, so an unknown rune reports unknown even if it is
        // also bound.
        if (!RuneKnowledgeManager.knows(player, rune)) {
            reject(player, "message.mo_mana.rune_unknown");
            return false;
        }
        if (RuneKnowledgeManager.of(player).isBound(rune)) {
            reject(player, "message.mo_mana.rune_bound");
            return false;
        }
        return true;
    }

    private static String rejectionKey(SpellResolver.Rejection rejection) {
        // E.g. ON_COOLDOWN becomes message.mo_mana.rejected.on_cooldown, using Locale.ROOT so
        // lowercasing does not vary with the server locale.
        return "message.mo_mana.rejected." + rejection.name().toLowerCase(Locale.ROOT);
    }

    private static void reject(ServerPlayer player, String translationKey) {
        // Every rejection shows a red action-bar message and sends the rejected cast feedback to
        // the client.
        player.displayClientMessage(Component.translatable(translationKey).withStyle(ChatFormatting.RED), true);
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_REJECTED);
    }
}
