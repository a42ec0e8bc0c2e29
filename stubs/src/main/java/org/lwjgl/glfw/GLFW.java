/** Stand-in for LWJGL's GLFW binding (not served here): key/cursor constants and a per-window input-mode table. */
package org.lwjgl.glfw;

import java.util.HashMap;
import java.util.Map;

public final class GLFW {
    public static final int GLFW_KEY_B = 66;
    public static final int GLFW_KEY_H = 72;
    public static final int GLFW_KEY_Q = 81;
    public static final int GLFW_KEY_R = 82;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;

    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    public static final int GLFW_CURSOR = 0x00033001;
    public static final int GLFW_CURSOR_NORMAL = 0x00034001;
    public static final int GLFW_CURSOR_DISABLED = 0x00034003;

    /** Input modes per window handle, then per mode; the cursor starts out normal. */
    private static final Map<Long, Map<Integer, Integer>> INPUT_MODES = new HashMap<>();

    private GLFW() {}

    public static synchronized int glfwGetInputMode(long window, int mode) {
        Integer value = INPUT_MODES.getOrDefault(window, Map.of()).get(mode);
        if (value != null) {
            return value;
        }
        return mode == GLFW_CURSOR ? GLFW_CURSOR_NORMAL : 0;
    }

    /**
     * Stores any mode and value; GLFW reports GLFW_INVALID_ENUM for invalid ones.
     */
    public static synchronized void glfwSetInputMode(long window, int mode, int value) {
        INPUT_MODES.computeIfAbsent(window, w -> new HashMap<>()).put(mode, value);
    }
}
