/** Stand-in for Minecraft's ServerGamePacketListenerImpl (not served here): a player's connection; what is sent is kept in lists. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();
    private final List<CustomPacketPayload> payloads = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Sends a packet to the player; titles and subtitles are printed like messages. */
    public void sendPacket(Packet<?> packet) {
        // Nothing goes over a network here; the packet is only kept, while Minecraft sends it to
        // the client.
        sent.add(packet);
        if (packet instanceof ClientboundSetTitleTextPacket title) print("title", title.text().getString());
        if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) print("subtitle", subtitle.text().getString());
    }

    private void print(String kind, String text) {
        System.out.println("[to " + player.getScoreboardName() + ", " + kind + "] " + text);
    }

    /** A payload from this player's client: through its codec, then to the server receiver for its type. */
    public void handleCustomPayload(CustomPacketPayload payload) {
        NetworkManager.receive(NetworkManager.Side.C2S, payload, player.level().registryAccess(),
                new NetworkManager.Context(player, server::execute, Env.SERVER));
    }

    /** Every packet sent so far, oldest first. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }

    /** Every payload sent to the player so far (as decoded from the wire), oldest first. */
    public List<CustomPacketPayload> sentPayloads() {
        return payloads;
    }

    /** The payloads of one kind sent so far, oldest first. */
    public <T extends CustomPacketPayload> List<T> sentPayloads(Class<T> kind) {
        return payloads.stream().filter(kind::isInstance).map(kind::cast).toList();
    }
}
