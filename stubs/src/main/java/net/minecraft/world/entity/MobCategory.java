/** Stand-in for Minecraft's MobCategory (not served here): the spawn category of an entity type. */
package net.minecraft.world.entity;

/**
 * Only three of Minecraft's categories.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
