/**
 * Stand-in for Minecraft's MouseHandler (not served here): where cursor motion ({@link #onMove}) and button presses
 * ({@link #onPress}) enter. With a screen open they go to the screen in GUI coordinates; otherwise motion turns the
 * player ({@link #turnPlayer}) and buttons follow the key mappings bound to them.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.util.Mth;

public class MouseHandler {
    private boolean ignoreFirstMove;
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;
    private int activeButton = -1;

    /** GLFW cursor position callback, in window pixels. */
    public void onMove(long window, double x, double y) {
        Minecraft client = Minecraft.getInstance();
        if (window != client.getWindow().getWindow()) return;
        double dx = x - xpos;
        double dy = y - ypos;
        xpos = x;
        ypos = y;
        if (consumeIgnoreFirstMove()) return;
        double scale = client.getWindow().getGuiScale();
        if (client.screen != null) {
            if (activeButton != -1) client.screen.mouseDragged(x / scale, y / scale, activeButton, dx / scale, dy / scale);
            return;
        }
        accumulatedDX += dx;
        accumulatedDY += dy;
        // Turns at once here, where Minecraft gathers the motion and turns the player once a
        // frame.
        turnPlayer();
    }

    /** GLFW mouse button callback. */
    public void onPress(long window, int button, int action, int modifiers) {
        Minecraft client = Minecraft.getInstance();
        if (window != client.getWindow().getWindow()) return;
        boolean pressed = action == InputConstants.PRESS;
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        if (!pressed) KeyMapping.set(key, false);
        activeButton = pressed ? button : -1;
        double scale = client.getWindow().getGuiScale();
        if (client.screen != null) {
            if (pressed) client.screen.mouseClicked(xpos / scale, ypos / scale, button);
            else client.screen.mouseReleased(xpos / scale, ypos / scale, button);
        } else if (pressed) {
            KeyMapping.set(key, true);
        }
    }

    /** Turns the player by the motion gathered since the last turn, 0.15 degrees a pixel. */
    public void turnPlayer() {
        var player = Minecraft.getInstance().player;
        if (player != null) {
            // Mouse sensitivity is ignored here, unlike Minecraft.
            player.setYRot(player.getYRot() + (float) accumulatedDX * 0.15F);
            player.setXRot(Mth.clamp(player.getXRot() + (float) accumulatedDY * 0.15F, -90F, 90F));
        }
        accumulatedDX = 0;
        accumulatedDY = 0;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setIgnoreFirstMove() {
        this.ignoreFirstMove = true;
    }

    /** Whether the next move is to be ignored; reading clears the flag. */
    public boolean consumeIgnoreFirstMove() {
        boolean value = ignoreFirstMove;
        ignoreFirstMove = false;
        return value;
    }
}
