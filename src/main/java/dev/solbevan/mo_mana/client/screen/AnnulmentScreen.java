/*
 * Lists each tattoo type the local player holds as a button; clicking one asks the server, by the
 * type's ordinal, to erase one place of that type and closes the screen. init builds the buttons
 * from client-side tattoo data. render draws the title and then either a used/capacity line or,
 * when no places are used, an empty note.
 */
package dev.solbevan.mo_mana.client.screen;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.AnnulTattooC2SPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Pick which tattoo type to annul — each annulment erases one place of that type. */
public class AnnulmentScreen extends Screen {

    private static final int ROW_HEIGHT = 22;
    private static final int BUTTON_WIDTH = 220;

    public AnnulmentScreen() {
        super(Component.translatable("screen.mo_mana.annulment.title"));
    }

    @Override
    protected void init() {
        Minecraft client = Minecraft.getInstance();
        // Without a player no buttons are added, and render likewise stops after drawing the
        // title.
        if (client.player == null) return;
        TattooData data = Tattoos.of(client.player);

        List<TattooType> owned = new ArrayList<>();
        for (TattooType type : TattooType.values()) {
            if (data.count(type) > 0) owned.add(type);
        }

        // Centers the stack of rows on the screen: with 3 owned types, 3 * 22 / 2 = 33, so the
        // rows start 33 px above mid-height. Each button is 18 px tall, which leaves a 4 px gap
        // between rows.
        int y = this.height / 2 - owned.size() * ROW_HEIGHT / 2;
        for (int row = 0; row < owned.size(); row++) {
            TattooType type = owned.get(row);
            int count = data.count(type);
            // The last argument formats the type's total for count - 1, one place fewer than
            // owned, which is the count a click on this button would leave.
            Component label = Component.translatable("screen.mo_mana.annulment.entry",
                    type.displayName(), count, type.format(type.totalFor(count - 1)));
            addRenderableWidget(Button.builder(label, button -> this.annul(type))
                    .bounds(this.width / 2 - BUTTON_WIDTH / 2, y + row * ROW_HEIGHT, BUTTON_WIDTH, 18)
                    .build());
        }
    }

    private void annul(TattooType type) {
        // Only the enum ordinal is sent, so the client and the server must share TattooType's
        // declaration order.
        NetworkManager.sendToServer(new AnnulTattooC2SPayload(type.ordinal()));
        onClose();
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        Minecraft client = Minecraft.getInstance();
        context.drawCenteredString(this.font, this.title, this.width / 2, 24, 0xFFFFFFFF);
        if (client.player == null) return;
        TattooData data = Tattoos.of(client.player);
        if (data.used() == 0) {
            context.drawCenteredString(this.font,
                    Component.translatable("screen.mo_mana.annulment.empty").withStyle(ChatFormatting.GRAY),
                    this.width / 2, this.height / 2, 0xFFAAAAAA);
        } else {
            context.drawCenteredString(this.font,
                    Component.translatable("screen.mo_mana.annulment.places", data.used(), data.capacity())
                            .withStyle(ChatFormatting.DARK_GRAY),
                    this.width / 2, 38, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
