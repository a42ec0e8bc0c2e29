/** Stand-in for Blaze3D's RenderSystem (not served here): render state calls that draw nothing. */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    /**
     * These do nothing in this stub; Minecraft's change the GL blend state.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {}
}
