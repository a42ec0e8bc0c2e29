/** Stand-in for Blaze3D's Window (not served here): a window handle and its GUI-scaled size. */
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;
    /**
     * Fixed 320 by 240 at scale 1 here; Minecraft's Window follows the real window.
     */
    private int guiScaledWidth = 320;
    private int guiScaledHeight = 240;
    private double guiScale = 1.0;

    public Window(long handle) {
        this.handle = handle;
    }

    public long getWindow() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }
}
