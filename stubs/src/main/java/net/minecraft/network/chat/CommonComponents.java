/** Stand-in for Minecraft's CommonComponents (not served here): shared, frequently used components. */
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");

    private CommonComponents() {
    }
}
