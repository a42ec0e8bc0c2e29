package dev.solbevan.mo_mana;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.architectury.platform.Platform;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/** Loads the mod once per JVM as the loader would on the physical client, and starts servers and joins players for the tests. */
public final class TestHost {

    private static Path configFolder;
    private static String startLog;

    private TestHost() {}

    /** A fresh server with the mod loaded; the first call loads the mod and keeps what it logged. */
    public static synchronized MinecraftServer server() {
        // A null folder means the mod has not been loaded in this JVM yet.
        if (configFolder == null) {
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            try {
                configFolder = Files.createTempDirectory("mo_mana-config");
                Platform.setConfigFolder(configFolder);
                // The tee keeps startup output on the console while it is captured. Autoflush
                // makes each println reach both streams.
                System.setErr(new PrintStream(new TeeStream(err, log), true));
                StandInLoader.loadMods(Dist.CLIENT);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                // Standard error is restored even when loading throws.
                System.setErr(err);
            }
            startLog = log.toString();
        }
        // Every call gives a new server, but the mod's static state is shared for the whole JVM.
        return new MinecraftServer();
    }

    public static ServerPlayer join(MinecraftServer server, String name) {
        return server.getPlayerList().placeNewPlayer(name);
    }

    /** A payload from the player's client, handled on the server's next tick as the connection would. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.handleCustomPayload(payload);
        // One tick handles the payload, so its effects show by the time this returns.
        player.server.tickServer();
    }

    public static Path configFolder() {
        // Makes sure the mod has been loaded before the folder is read.
        server();
        return configFolder;
    }

    public static String startLog() {
        server();
        return startLog;
    }

    /** Writes to both streams, so the log still shows while it is kept. */
    private static final class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            // Bulk writes reach this method one byte at a time through OutputStream's default
            // methods.
            a.write(c);
            b.write(c);
        }
    }
}
