/** Stand-in for Minecraft's EntityCollisionContext (not served here): a collision context for an optional entity. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    /**
     * Drops the entity; Minecraft's context keeps it.
     */
    public EntityCollisionContext(Entity entity) {
    }
}
