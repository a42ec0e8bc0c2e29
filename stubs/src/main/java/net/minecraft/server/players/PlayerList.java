/** Stand-in for Minecraft's PlayerList (not served here): players joining, leaving and respawning. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.architectury.event.events.common.PlayerEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Advancement progress by player UUID, kept while the server runs (across quits and respawns). */
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** The player's advancement progress, now tied to this player entity. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player));
        progress.setPlayer(player);
        return progress;
    }

    /** A player joins: connected, placed in the overworld, then the join event. */
    public ServerPlayer placeNewPlayer(String name) {
        return placeNewPlayer(name, null);
    }

    /** A returning player joins with the data it was saved with. */
    public ServerPlayer placeNewPlayer(String name, @Nullable CompoundTag saved) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        if (saved != null) player.load(saved);
        connect(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        return player;
    }

    public void remove(ServerPlayer player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        players.remove(player);
        // No player data is written on leaving, unlike Minecraft, which saves it to the world.
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** The player comes back as a new entity with the same UUID: clone, then respawn events. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        players.remove(old);
        old.remove(Entity.RemovalReason.DISCARDED);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), old.getScoreboardName());
        player.setUUID(old.getUUID());
        connect(player);
        PlayerEvent.PLAYER_CLONE.invoker().clone(old, player, keepAllPlayerData);
        PlayerEvent.PLAYER_RESPAWN.invoker().respawn(player, keepAllPlayerData, Entity.RemovalReason.DISCARDED);
        return player;
    }

    private void connect(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        server.overworld().addFreshEntity(player);
    }
}
