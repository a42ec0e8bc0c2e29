/** Stand-in for Minecraft's Font (not served here): fixed-width text metrics. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Width of every character in GUI pixels. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Fixed width here; Minecraft measures each glyph.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }
}
