/** Stand-in for Minecraft's AttributeModifier (not served here): an identified change to an attribute value. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    /** How a modifier combines: added to the base, scaling the base, or scaling the running total. */
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;
    }
}
