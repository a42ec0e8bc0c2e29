package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.network.BindRuneC2SPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.client.Minecraft;

/**
 * Binding is a one-step draw: the drawing is opened, and the drawn rune is
 * sent to the server.
 */
public final class ClientBindingManager {
    /**
     * Client-only flag; nothing is sent to the server when it changes.
     */
    private static boolean drawing;

    private ClientBindingManager() {}

    public static boolean isBinding() {
        return drawing;
    }

    public static boolean unlocked() {
        return ClientRuneKnowledge.knowsEveryRune();
    }

    public static void begin() {
        drawing = true;
    }

    public static void cancel() {
        drawing = false;
    }

    /** Bind the drawn rune and close the drawing. */
    public static void select(RuneDefinition rune) {
        // A selection outside an open drawing, or with no player, is ignored.
        if (!drawing || Minecraft.getInstance().player == null) {
            return;
        }
        NetworkManager.sendToServer(new BindRuneC2SPayload(rune.id()));
        // The drawing closes after sending; the result of the bind arrives from the server
        // separately.
        cancel();
    }
}
