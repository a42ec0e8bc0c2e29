/** Stand-in for Minecraft's MinecraftServer (not served here): one overworld, players, commands and a tick loop. */
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final List<ServerLevel> levels = new ArrayList<>();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** The loot tables, loaded as the server starts. */
    private final ReloadableServerRegistries.Holder reloadableRegistries = ReloadableServerRegistries.load();
    private int tickCount;

    /** Makes the overworld and builds the command tree, as a starting server does. */
    public MinecraftServer() {
        // Only the overworld is made here, while Minecraft also loads the nether and the end.
        levels.add(new ServerLevel(this));
        CommandRegistrationEvent.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext() {},
                Commands.CommandSelection.DEDICATED);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    /** The server console: permission level 4, its feedback printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    /** Queues a task for the start of the next tick, the server thread's turn of work. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: queued tasks, every level's tick, then the post-tick events. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        for (ServerLevel level : levels) {
            level.tick();
            TickEvent.SERVER_LEVEL_POST.invoker().tick(level);
        }
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tickServer();
    }

    /** Stops the server: its players leave and its levels unload. */
    public void stop() {
        for (var player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        // Nothing is saved on stop here, unlike Minecraft, which saves players and levels as it
        // stops.
        for (ServerLevel level : levels) LifecycleEvent.SERVER_LEVEL_UNLOAD.invoker().act(level);
    }
}
