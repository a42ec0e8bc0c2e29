/*
 * Asks the local player to confirm a rebirth and lists each tattoo type they hold, with its count.
 * init rebuilds that list from client-side tattoo data and places the buttons below it. render
 * draws the title, a warning and the list, or a note when nothing is held. Confirming sends a
 * field-less rebirth request to the server and closes the screen; cancelling only closes it.
 */
package dev.solbevan.mo_mana.client.screen;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.RebirthC2SPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Rebirth confirmation: lists every tattoo that would be lost.
 */
public class RebirthScreen extends Screen {

    private static final int LINE_HEIGHT = 11;
    private static final int BUTTON_WIDTH = 120;

    private final List<Component> losing = new ArrayList<>();

    public RebirthScreen() {
        super(Component.translatable("screen.mo_mana.rebirth.title"));
    }

    @Override
    protected void init() {
        Minecraft client = Minecraft.getInstance();
        // init runs again when the window is resized, so the list is cleared first to keep lines
        // from being duplicated.
        this.losing.clear();
        if (client.player == null) return;
        TattooData tattoos = Tattoos.of(client.player);
        for (TattooType type : TattooType.values()) {
            int count = tattoos.count(type);
            if (count > 0) {
                this.losing.add(Component.translatable("screen.mo_mana.rebirth.losing",
                        type.displayName(), count));
            }
        }

        // render draws the list starting at height/2 - size*11/2, and this puts the buttons 20 px
        // past the list's end. With 4 lines the list spans h/2 - 22 to h/2 + 22, so the buttons
        // sit at h/2 + 42.
        int y = this.height / 2 + this.losing.size() * LINE_HEIGHT / 2 + 20;
        // Confirm appears only when something would be lost, and it sits left of center with a 4
        // px margin.
        if (!this.losing.isEmpty()) {
            addRenderableWidget(Button.builder(Component.translatable("screen.mo_mana.rebirth.confirm")
                            .withStyle(ChatFormatting.RED),
                            button -> {
                                NetworkManager.sendToServer(new RebirthC2SPayload());
                                onClose();
                            })
                    .bounds(this.width / 2 - BUTTON_WIDTH - 4, y, BUTTON_WIDTH, 20)
                    .build());
        }
        addRenderableWidget(Button.builder(Component.translatable("screen.mo_mana.rebirth.cancel"),
                        button -> onClose())
                .bounds(this.losing.isEmpty() ? this.width / 2 - BUTTON_WIDTH / 2 : this.width / 2 + 4,
                        y, BUTTON_WIDTH, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        context.drawCenteredString(this.font, this.title, this.width / 2, 30, 0xFFFFFFFF);

        // The list is also empty when there was no player at init, so that case shows the same
        // note.
        if (this.losing.isEmpty()) {
            context.drawCenteredString(this.font,
                    Component.translatable("screen.mo_mana.rebirth.nothing").withStyle(ChatFormatting.GRAY),
                    this.width / 2, this.height / 2, 0xFFAAAAAA);
            return;
        }

        context.drawCenteredString(this.font,
                Component.translatable("screen.mo_mana.rebirth.warning").withStyle(ChatFormatting.RED),
                this.width / 2, 46, 0xFFFF6B6B);
        int y = this.height / 2 - this.losing.size() * LINE_HEIGHT / 2;
        for (int i = 0; i < this.losing.size(); i++) {
            // copy() keeps each stored line from being restyled on every frame, because withStyle
            // on a mutable component alters it in place.
            context.drawCenteredString(this.font,
                    this.losing.get(i).copy().withStyle(ChatFormatting.GRAY),
                    this.width / 2, y + i * LINE_HEIGHT, 0xFFCCCCCC);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
