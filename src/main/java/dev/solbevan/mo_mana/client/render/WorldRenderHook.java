/*
 * Defines a listener type and one shared event through which listeners receive the pose stack,
 * buffers, camera and partial tick for world drawing.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;

/** Loader-neutral world render hook fired after the translucent pass. */
@FunctionalInterface
public interface WorldRenderHook {
    /**
     * A loop event calls each registered listener in turn with the same context.
     */
    Event<WorldRenderHook> AFTER_TRANSLUCENT = EventFactory.createLoop();
    void render(Context context);

    record Context(PoseStack matrices, MultiBufferSource consumers, Camera camera, float tickDelta) {}
}
