/** Stand-in for Minecraft's Frustum (not served here): a view volume that sees everything. */
package net.minecraft.client.renderer.culling;

public class Frustum {
}
