package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;

import net.minecraft.client.Minecraft;

public final class CastInput {
    /**
     * Previous tick's use-key state, used to detect a fresh press.
     */
    private static boolean useWasDown;
    /**
     * Set once a right-click press has triggered a cast, and cleared only when the key is
     * released, so the same hold never also uses an item.
     */
    private static boolean useSpentOnCast;

    private CastInput() {}

    public static void reset() {
        useWasDown = false;
        useSpentOnCast = false;
    }

    /** Right-click releases the prepared spell while the cast key is unbound. */
    public static boolean rightClickCasts() {
        Minecraft client = Minecraft.getInstance();
        // Right-click is taken over only when the dedicated cast key is unbound, so players who
        // bind it keep normal right-click.
        return MoManaKeybinds.CAST.isUnbound() && ClientPreparedSpell.isPresent()
                && client.player != null
                && !CastingOverlay.hasActiveGesture();
    }

    /** A summon order's focus pick happens on right-click. */
    private static boolean selectingFocus() {
        return ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS;
    }

    /** Whether right-click belongs to Mo's Mana rather than item/block use. */
    private static boolean rightClickTakenOver() {
        // Focus picking also claims right-click even with no prepared spell.
        return rightClickCasts() || MoManaKeybinds.CAST.isUnbound() && selectingFocus();
    }

    public static boolean suppressUse() {
        return useSpentOnCast || rightClickTakenOver() || CastingOverlay.hasActiveGesture();
    }

    public static void tick(Minecraft client) {
        if (client.player == null) {
            // Clears the latches so a stale held state cannot carry over when a player appears
            // again.
            reset();
            return;
        }
        // Cast presses are ignored during an open gesture unless a focus is being picked.
        while (MoManaKeybinds.CAST.consumeClick()) {
            if (!CastingOverlay.hasActiveGesture()
                    || ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS) {
                trigger();
            }
        }
        // A fresh right-click press triggers once and keeps use suppressed until released.
        boolean useDown = client.options.keyUse.isDown();
        // Edge-triggered: holding the key fires once, not every tick.
        if (useDown && !useWasDown && rightClickTakenOver()) {
            trigger();
            useSpentOnCast = true;
        }
        if (!useDown) {
            useSpentOnCast = false;
        }
        useWasDown = useDown;
    }

    private static void trigger() {
        // Focus selection takes priority, so a trigger while picking a focus never releases the
        // spell.
        if (ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS) {
            ClientOrderManager.selectFocus();
            return;
        }
        ClientCastingManager.releaseSpell();
    }
}
