/**
 * Stand-in for Minecraft's dedicated server main (not served here): loads the mods for a dedicated server, starts
 * the server, joins one player (the first argument) and runs each line of standard input as a console command,
 * with a second of ticks after each, the player standing on a small stone floor. At the end the player leaves and joins again from its saved data.
 * With {@code --client NAME} the mods are loaded for the physical client, the player joins through the stand-in
 * client ({@link Minecraft#joinSingleplayer}), each tick is a tick of server and client with a frame, and the text
 * the HUD drew is printed after each line; at the end the client leaves.
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import dev.architectury.platform.Platform;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        boolean client = args.length > 0 && args[0].equals("--client");
        String name = args.length > (client ? 1 : 0) ? args[client ? 1 : 0] : "Player";
        Platform.setConfigFolder(Path.of("run", "config"));
        StandInLoader.loadMods(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                server.overworld().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Minecraft minecraft = client ? Minecraft.getInstance() : null;
        if (client) minecraft.joinSingleplayer(server, name);
        ServerPlayer player = client ? minecraft.serverPlayer() : server.getPlayerList().placeNewPlayer(name);
        player.setPos(0.5, 64, 0.5);
        System.out.println("[host] " + name + " joined" + (client ? " on the client" : ""));
        second(server, minecraft);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            second(server, minecraft);
        }
        if (client) {
            minecraft.disconnect();
            System.out.println("[host] " + name + " left");
            server.stop();
            return;
        }
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        server.getPlayerList().remove(player);
        System.out.println("[host] " + name + " left; saved data: " + saved);
        server.getPlayerList().placeNewPlayer(name, saved);
        System.out.println("[host] " + name + " joined again from the saved data");
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "mo_mana query " + name);
        server.tick(20);
        server.stop();
    }

    /** A second of ticks; on the client each is a tick of server and client with a frame, and the HUD's text is printed. */
    private static void second(MinecraftServer server, Minecraft minecraft) {
        if (minecraft == null) {
            server.tick(20);
            return;
        }
        GuiGraphics frame = null;
        for (int i = 0; i < 20; i++) frame = minecraft.runTick();
        System.out.println("[hud] " + String.join(" | ", frame.drawnText()));
    }
}
