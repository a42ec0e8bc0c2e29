/** Stand-in for Minecraft's UseAnim (not served here): the animation played while an item is used. */
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    DRINK
}
