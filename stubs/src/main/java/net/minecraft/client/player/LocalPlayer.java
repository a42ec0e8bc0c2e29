/** Stand-in for Minecraft's LocalPlayer (not served here): the player this client controls. */
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    /** The messages shown to this player by the client itself (chat or action bar), oldest first. */
    public final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** Keeps and prints the message. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
        System.out.println("[client " + getScoreboardName() + (actionBar ? ", action bar] " : "] ") + message.getString());
    }
}
