/** Stand-in for Minecraft's MinecraftServer (not served here): levels, players, advancements and a tick counter. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final List<ServerLevel> levels = new ArrayList<>();
    private int tickCount;

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Counts one server tick. */
    public void tickCount() {
        tickCount++;
    }

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    /** The first level added, standing for the overworld. */
    public ServerLevel overworld() {
        return levels.isEmpty() ? null : levels.get(0);
    }

    public boolean isSameThread() {
        return true;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
