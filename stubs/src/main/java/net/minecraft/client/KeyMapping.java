/** Stand-in for Minecraft's KeyMapping (not served here): a named binding with a held state and a click counter. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    /** Every mapping made, vanilla's and the mods', so an input reaches each one bound to its key. */
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = this.defaultKey;
        ALL.add(this);
    }

    /** An input key went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : List.copyOf(ALL)) {
            if (mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    /** Lets go of every mapping and drops its pending clicks, as when a screen opens. */
    public static void releaseAll() {
        for (KeyMapping mapping : List.copyOf(ALL)) {
            mapping.isDown = false;
            mapping.clickCount = 0;
        }
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean isDown() {
        return isDown;
    }

    /** Pressing counts a click; releasing only clears the held state. */
    public void setDown(boolean down) {
        // Clicks are counted on each press here; vanilla counts them in click(), not in setDown.
        if (down && !isDown) {
            clickCount++;
        }
        this.isDown = down;
    }

    /** Uses up one buffered click, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }
}
