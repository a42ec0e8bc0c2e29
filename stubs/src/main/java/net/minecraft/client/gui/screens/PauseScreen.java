/** Stand-in for Minecraft's PauseScreen (not served here): the game menu Escape opens; it shows only its title. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }
}
