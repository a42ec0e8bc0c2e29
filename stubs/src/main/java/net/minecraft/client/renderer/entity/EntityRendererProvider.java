/** Stand-in for Minecraft's EntityRendererProvider (not served here): a factory of entity renderers. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with. */
    class Context {
        public Context(Font font) {
        }
    }
}
