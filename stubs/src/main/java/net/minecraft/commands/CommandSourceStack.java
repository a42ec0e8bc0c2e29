/** Stand-in for Minecraft's CommandSourceStack: who runs a command, at what permission, and the feedback it got. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    /** One message sent back to the source; broadcast marks messages also shown to other operators. */
    public record Feedback(Component message, boolean success, boolean broadcast) {}

    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<Feedback> feedback = new ArrayList<>();

    /** A source run by {@code player} (null for the server console) at {@code permissionLevel}. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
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
        feedback.add(new Feedback(message.get(), true, broadcastToAdmins));
    }

    public void sendFailure(Component message) {
        feedback.add(new Feedback(message, false, false));
    }

    public List<Feedback> getFeedback() {
        return Collections.unmodifiableList(feedback);
    }
}
