/** Stand-in for Minecraft's CommandSourceStack: who runs a command on which server, at what permission, and the feedback it got. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    /** One message sent back to the source; broadcast marks messages also shown to other operators. */
    public record Feedback(Component message, boolean success, boolean broadcast) {}

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<Feedback> feedback = new ArrayList<>();

    /** A source on {@code server} run by {@code player} (null for the server console) at {@code permissionLevel}. */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Where the command runs from: the player's position, or the world origin for the console. */
    public Vec3 getPosition() {
        return player != null ? player.position() : Vec3.ZERO;
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            names.add(online.getScoreboardName());
        }
        return names;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(new Feedback(message.get(), true, broadcastToAdmins));
    }

    public void sendFailure(Component message) {
        send(new Feedback(message, false, false));
    }

    /** Records the message; the console prints it as {@code [Server] text}, a player is sent it (printed as theirs). */
    private void send(Feedback message) {
        feedback.add(message);
        // The broadcast flag is only recorded here; unlike Minecraft, no other operator is sent
        // the message.
        if (player != null) {
            player.sendSystemMessage(message.message());
        } else {
            System.out.println("[Server] " + message.message().getString());
        }
    }

    public List<Feedback> getFeedback() {
        return Collections.unmodifiableList(feedback);
    }
}
