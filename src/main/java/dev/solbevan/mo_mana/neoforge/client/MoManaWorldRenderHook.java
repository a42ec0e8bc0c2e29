/*
 * Bridges NeoForge's level-render stages to the mod's WorldRenderHook. register adds a listener on
 * the NeoForge event bus. At the after-translucent-blocks stage alone, the listener passes the
 * event's pose stack, the client's shared buffer source, the camera and the partial tick to the
 * hook's invoker.
 */
package dev.solbevan.mo_mana.neoforge.client;

import dev.solbevan.mo_mana.client.render.WorldRenderHook;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Feeds NeoForge's render-level-stage event into the loader-neutral {@link WorldRenderHook}. */
public final class MoManaWorldRenderHook {

    private MoManaWorldRenderHook() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, MoManaWorldRenderHook::onRenderLevelStage);
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        WorldRenderHook.AFTER_TRANSLUCENT.invoker().render(new WorldRenderHook.Context(event.getPoseStack(),
                Minecraft.getInstance().renderBuffers().bufferSource(), event.getCamera(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false)));
    }
}
