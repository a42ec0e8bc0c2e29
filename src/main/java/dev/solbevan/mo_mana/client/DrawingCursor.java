package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Locks the mouse cursor while the casting overlay captures mouse motion, and
 * restores the previous cursor mode once drawing ends or the window changes.
 */
public final class DrawingCursor {

    private static final DrawingCursor INSTANCE = new DrawingCursor(new CursorAccess() {
        @Override
        public int mode(long window) {
            return GLFW.glfwGetInputMode(window, GLFW.GLFW_CURSOR);
        }

        @Override
        public void mode(long window, int mode) {
            // Ignore the position jump that the mode change causes.
            Minecraft.getInstance().mouseHandler.setIgnoreFirstMove();
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, mode);
        }
    });

    private final CursorAccess cursor;
    private long capturedWindow;
    private int previousMode;
    private boolean captured;

    /**
     * Package-private so the GLFW access can be swapped out; the static methods always use the
     * real one.
     */
    DrawingCursor(CursorAccess cursor) {
        this.cursor = cursor;
    }

    /**
     * Draws only with a player, a focused window and the overlay capturing motion; losing any of
     * these releases the cursor on the next tick.
     */
    public static void update(Minecraft client) {
        INSTANCE.update(client.getWindow().getWindow(),
                client.player != null && client.isWindowActive()
                        && CastingOverlay.capturesMouseMotion());
    }

    /** Hands the cursor back. */
    public static void reset() {
        INSTANCE.release();
    }

    /**
     * Runs every tick, so it must stay idempotent: once captured, later calls only re-lock the
     * cursor if something unlocked it.
     */
    void update(long window, boolean drawing) {
        // Give the cursor back when drawing stops or the window changed.
        if (!drawing || (captured && capturedWindow != window)) {
            release();
        }

        if (!drawing) {
            return;
        }

        // Read after any release, so a window switch captures the new window's current mode.
        int mode = cursor.mode(window);

        // Remember the mode to restore, unless the cursor was already locked.
        if (!captured && mode != GLFW.GLFW_CURSOR_DISABLED) {
            capturedWindow = window;
            previousMode = mode;
            captured = true;
        }

        // Keep the cursor locked while drawing.
        if (mode != GLFW.GLFW_CURSOR_DISABLED) {
            cursor.mode(window, GLFW.GLFW_CURSOR_DISABLED);
        }
    }

    /**
     * Safe to call repeatedly; does nothing when no mode was captured.
     */
    private void release() {
        if (!captured) {
            return;
        }

        // Only restore where the cursor is still locked; something else may
        // have changed it since.
        if (cursor.mode(capturedWindow) == GLFW.GLFW_CURSOR_DISABLED) {
            cursor.mode(capturedWindow, previousMode);
        }
        captured = false;
    }

    /** The GLFW cursor operations. */
    interface CursorAccess {

        int mode(long window);

        void mode(long window, int mode);
    }
}
