/** Stand-in for Architectury's ClientGuiEvent (not served here): the HUD render event. */
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientGuiEvent {
    /** Fired every frame after the vanilla HUD has drawn. */
    Event<RenderHud> RENDER_HUD = EventFactory.createLoop();

    @FunctionalInterface
    interface RenderHud {
        void renderHud(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
