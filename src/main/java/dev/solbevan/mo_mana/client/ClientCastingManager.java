/*
 * Client side of spell composition. A single ActiveCast moves through DRAWING_MANIPULATION,
 * SELECTING_MANA, DRAWING_FORM and PREPARING, and each step ignores calls made in the wrong stage
 * and reports to the server. Every composition takes a fresh session id, sent with the begin
 * payload and the prepare payload, so a cancel from the server can be matched against it. Once the
 * form is chosen, the cast is handed to the server and the local state is cleared. Release, recast
 * and discard only send requests and leave the state alone.
 */
package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.ActiveCast;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.HeldSpell;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CancelCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CompositionProgressC2SPayload;
import dev.solbevan.mo_mana.network.DiscardSpellC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.RecastSpellC2SPayload;
import dev.solbevan.mo_mana.network.ReleaseSpellC2SPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ClientCastingManager {
    /**
     * Incremented before use, so the first session id is 1.
     */
    private static final AtomicInteger SESSION_COUNTER = new AtomicInteger();
    /**
     * Null means no composition is in progress, which stage() reports as IDLE.
     */
    private static @Nullable ActiveCast activeCast;

    private ClientCastingManager() {}

    public static @Nullable ActiveCast activeCast() {
        return activeCast;
    }

    public static CastStage stage() {
        return activeCast == null ? CastStage.IDLE : activeCast.stage();
    }

    public static boolean isComposing() {
        return stage().isActive();
    }

    /** Whether the composition in progress was started in queue mode. */
    public static boolean isQueueing() {
        return activeCast != null && activeCast.queueing();
    }

    /** Holding shift while a spell is prepared requests queueing. */
    public static boolean queueRequested() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.isShiftKeyDown() && ClientPreparedSpell.isPresent();
    }

    public static void beginComposition() {
        beginComposition(false);
    }

    public static void beginComposition(boolean queueing) {
        var client = Minecraft.getInstance();
        // A missing, dead or spectating player cannot start a composition.
        if (client.player == null || !client.player.isAlive() || client.player.isSpectator()) {
            return;
        }
        // A second begin while composing is ignored, so the current session keeps its id.
        if (isComposing()) {
            return;
        }
        // The queued count mirrors the server's payload. A full queue shows the message on the
        // action bar and starts nothing.
        if (queueing && ClientPreparedSpell.queuedCount() >= HeldSpell.MAX_QUEUED) {
            client.player.displayClientMessage(
                    Component.translatable("message.mo_mana.queue_full"), true);
            return;
        }
        int sessionId = SESSION_COUNTER.incrementAndGet();
        activeCast = new ActiveCast(sessionId, System.currentTimeMillis(), queueing);
        // The stage is set locally before the server hears of the session, so local drawing input
        // is accepted at once.
        activeCast.setStage(CastStage.DRAWING_MANIPULATION);
        NetworkManager.sendToServer(new BeginCompositionC2SPayload(sessionId, queueing));
    }

    public static void selectRune(RuneDefinition rune) {
        if (activeCast == null || activeCast.stage() != CastStage.DRAWING_MANIPULATION) {
            return;
        }
        activeCast.setRune(rune);
        activeCast.setStage(CastStage.SELECTING_MANA);
        reportProgress();
    }

    /** Tell the server the composition's stage, rune, and the tier the selected mana falls in. */
    private static void reportProgress() {
        if (activeCast == null) {
            return;
        }
        RuneDefinition rune = activeCast.rune();
        // Sends the stage ordinal, the rune id (null before a rune is chosen) and the tier ordinal
        // of the selected mana. The tier comes from thresholds built on the latest mana sync, so
        // both sides must share the enum order.
        NetworkManager.sendToServer(new CompositionProgressC2SPayload(
                activeCast.stage().ordinal(),
                rune == null ? null : rune.id(),
                ClientManaState.thresholds().tierFor(activeCast.selectedMana()).ordinal()));
    }

    /** Record the selected mana and move on to drawing the form. */
    public static void commitMana(double amount) {
        if (activeCast == null || activeCast.stage() != CastStage.SELECTING_MANA) {
            return;
        }
        activeCast.setSelectedMana(amount);
        activeCast.setStage(CastStage.DRAWING_FORM);
        reportProgress();
    }

    public static void selectForm(SpellForm form) {
        if (activeCast == null || activeCast.stage() != CastStage.DRAWING_FORM) {
            return;
        }
        activeCast.setForm(form);
        activeCast.setStage(CastStage.PREPARING);
        // In this class DRAWING_FORM is reached only after selectRune, so the rune is set by this
        // point.
        NetworkManager.sendToServer(new PrepareSpellC2SPayload(
                activeCast.sessionId(),
                activeCast.rune().id(),
                form.id(),
                activeCast.selectedMana()));
        // Cleared at once, so stage() reports IDLE and a new composition may begin while the
        // server prepares this one.
        activeCast = null;
    }

    public static void cancelComposition() {
        if (activeCast == null) {
            return;
        }
        // Local state is dropped before the server is told.
        reset();
        NetworkManager.sendToServer(new CancelCompositionC2SPayload());
    }

    /**
     * Clears only the local state and sends nothing to the server.
     */
    public static void reset() {
        activeCast = null;
    }

    /**
     * Handles a cancel from the server. A stale session id is ignored, so a late message about an
     * older session cannot end a newer composition. Returns whether the cancel matched.
     */
    public static boolean cancelComposition(int sessionId) {
        if (activeCast == null || activeCast.sessionId() != sessionId) {
            return false;
        }
        reset();
        return true;
    }

    public static void releaseSpell() {
        var client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }
        // A miss sends a null target.
        NetworkManager.sendToServer(new ReleaseSpellC2SPayload(crosshairTarget()));
    }

    /** Ask the server to recast the readied spell. */
    public static void recastSpell(boolean queueing) {
        var client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }
        NetworkManager.sendToServer(new RecastSpellC2SPayload(queueing));
    }

    public static void discardSpell() {
        var client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }
        NetworkManager.sendToServer(new DiscardSpellC2SPayload());
    }

    /** The crosshair hit location, or {@code null} on a miss. */
    private static @Nullable Vec3 crosshairTarget() {
        var hit = Minecraft.getInstance().hitResult;
        // Both a missing hit result and a MISS give null. A block or entity hit gives its hit
        // location.
        return hit == null || hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
    }
}
