/** Stand-in for Minecraft's NBT Tag (not served here): one node of a named-binary-tag tree. */
package net.minecraft.nbt;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** Wildcard for CompoundTag.contains(key, type): any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    /** The numeric type id (one of the TAG_ constants). */
    byte getId();

    default String getAsString() {
        return toString();
    }
}
