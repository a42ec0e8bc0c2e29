/** Stand-in for Minecraft's KeyboardHandler (not served here): the GLFW key callback target, where key input enters. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.PauseScreen;

public class KeyboardHandler {
    /**
     * GLFW key callback: an open screen gets presses; otherwise the key mappings bound to the key follow it, and
     * Escape opens the pause menu. A release always reaches the mappings, so none stays held.
     */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        Minecraft client = Minecraft.getInstance();
        if (window != client.getWindow().getWindow()) return;
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (action == InputConstants.RELEASE) {
            // An open screen gets no release here; vanilla also calls its keyReleased.
            KeyMapping.set(input, false);
        } else if (client.screen != null) {
            client.screen.keyPressed(key, scancode, modifiers);
        } else if (key == InputConstants.KEY_ESCAPE) {
            if (action == InputConstants.PRESS) client.setScreen(new PauseScreen());
        } else {
            KeyMapping.set(input, true);
        }
    }
}
