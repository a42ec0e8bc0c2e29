/** Stand-in for Minecraft's ClipContext (not served here): a ray segment plus what it should stop at. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Entity entity;

    /**
     * Fluid is dropped; Minecraft uses it to hit fluids.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block block() { return block; }
    public Entity entity() { return entity; }

    /** Which block shape the ray tests. */
    public enum Block { COLLIDER }

    /** Which fluids stop the ray. */
    public enum Fluid { NONE }
}
