/** Stand-in for Minecraft's KeyboardHandler (not served here): the GLFW key callback target. */
package net.minecraft.client;

public class KeyboardHandler {
    /** GLFW key callback; the stand-in does no vanilla handling of its own. */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
    }
}
