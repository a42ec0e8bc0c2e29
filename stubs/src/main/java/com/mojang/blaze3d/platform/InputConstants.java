/** Stand-in for Blaze3D's InputConstants (not served here): key codes, actions and input keys. */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;

    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_LSHIFT = 340;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /** The kind of input device a key belongs to. */
    public enum Type {
        KEYSYM("key.keyboard"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public synchronized Key getOrCreate(int value) {
            // Named first: naming may initialise InputConstants, which adds UNKNOWN to this map.
            String name = this.defaultPrefix + "." + keyName(this, value);
            return keys.computeIfAbsent(value, v -> new Key(name, this, v));
        }
    }

    /** A key's name: its letter, a few named keys and buttons, else its number. */
    private static String keyName(Type type, int value) {
        if (value < 0) return "unknown";
        if (type == Type.MOUSE) return value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value);
        if (value >= 'A' && value <= 'Z') return String.valueOf((char) (value + 32));
        return switch (value) {
            case 32 -> "space";
            case KEY_ESCAPE -> "escape";
            case KEY_RIGHT -> "right";
            case KEY_LEFT -> "left";
            case KEY_DOWN -> "down";
            case KEY_UP -> "up";
            case KEY_LSHIFT -> "left.shift";
            default -> String.valueOf(value);
        };
    }

    /** One input key: its device type, numeric value and translation name. */
    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** A letter key shows as its letter; other keys by the text of their name. */
        public Component getDisplayName() {
            // Only A to Z show as letters in this stub; Minecraft asks GLFW for the current
            // layout's name of any printable key.
            boolean letter = type == Type.KEYSYM && value >= 'A' && value <= 'Z';
            return letter ? Component.literal(String.valueOf((char) value)) : Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
