/** Stand-in for Minecraft's Frustum (not served here): a view volume that sees everything. */
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
