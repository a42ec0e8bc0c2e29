/** Stand-in for Minecraft's TooltipFlag (not served here): the tooltip options a tooltip is built with. */
package net.minecraft.world.item;

public interface TooltipFlag {
}
