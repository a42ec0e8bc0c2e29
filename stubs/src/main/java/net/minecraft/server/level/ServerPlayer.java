/** Stand-in for Minecraft's ServerPlayer (not served here): a player on the server, with its server and connection. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    /** Where the player's right clicks with an item are handled. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Every message this player was sent, in order; each is also printed. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // Kept and printed here rather than sent to a client, as Minecraft does.
        messages.add(message);
        System.out.println("[to " + getScoreboardName() + (actionBar ? ", action bar] " : "] ") + message.getString());
    }
}
