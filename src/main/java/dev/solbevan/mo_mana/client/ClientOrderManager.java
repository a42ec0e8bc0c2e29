package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.network.OrderSummonC2SPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side summon-order gesture: draw a command; commands that need a
 * focus enter a second stage where the crosshair entity is the target.
 */
public final class ClientOrderManager {
    public enum Stage {
        IDLE,
        /** The command drawing is open. */
        DRAWING,
        /** A selected command awaits its focus — the crosshair entity. */
        SELECTING_FOCUS;

        public boolean isActive() {
            return this != IDLE;
        }
    }

    private static Stage stage = Stage.IDLE;
    private static int summonId = -1;
    private static boolean allSummons;
    private static @Nullable SummonCommand pending;

    private ClientOrderManager() {}

    public static Stage stage() {
        return stage;
    }

    public static boolean isOrdering() {
        return stage.isActive();
    }

    public static boolean allSummons() {
        return allSummons;
    }

    public static @Nullable SummonCommand pending() {
        return pending;
    }

    /** The hovered summon owned by the local player, or `null`. */
    public static @Nullable ConjuredEntity hoveredSummon() {
        var client = Minecraft.getInstance();
        if (client.player == null) {
            return null;
        }
        // Only summons belonging to the local player count as hovered.
        if (client.hitResult instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof ConjuredEntity conjured
                && conjured.isSummonerUuid(client.player.getUUID())) {
            return conjured;
        }
        return null;
    }

    /**
     * Starting an order resets any pending command from an earlier gesture.
     */
    public static void begin(ConjuredEntity summon, boolean all) {
        stage = Stage.DRAWING;
        summonId = summon.getId();
        allSummons = all;
        pending = null;
    }

    /** Commands without a target send at once, the rest enter the focus stage. */
    public static void selectCommand(SummonCommand command) {
        if (stage != Stage.DRAWING) {
            return;
        }
        if (command.needsTarget()) {
            pending = command;
            stage = Stage.SELECTING_FOCUS;
            return;
        }
        // -1 marks that no target entity is sent.
        send(command, -1);
        cancel();
    }

    /**
     * Confirm the focus: the crosshair entity. Returns true when handled — a
     * missed or self-targeted aim keeps the stage open.
     */
    public static boolean selectFocus() {
        if (stage != Stage.SELECTING_FOCUS || pending == null) {
            return false;
        }
        var client = Minecraft.getInstance();
        // A miss keeps the focus stage open so the player can aim again.
        if (!(client.hitResult instanceof EntityHitResult entityHit)) {
            return false;
        }
        Entity picked = entityHit.getEntity();
        // The player cannot order a summon to target themself.
        if (picked == client.player) {
            return false;
        }
        send(pending, picked.getId());
        // Clearing happens after sending because cancel resets summonId and allSummons, which send
        // reads.
        cancel();
        return true;
    }

    public static void cancel() {
        stage = Stage.IDLE;
        summonId = -1;
        allSummons = false;
        pending = null;
    }

    private static void send(SummonCommand command, int targetEntity) {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        // The command travels as its enum ordinal, so reordering SummonCommand changes the meaning
        // of what is sent.
        NetworkManager.sendToServer(new OrderSummonC2SPayload(summonId, command.ordinal(), targetEntity, allSummons));
    }
}
