/** Stand-in for Minecraft's ServerGamePacketListenerImpl (not served here): a player's connection; sent packets are kept in a list. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer server() {
        return server;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Same as send; the mod calls it by this name. */
    public void sendPacket(Packet<?> packet) {
        send(packet);
    }

    /** Every packet sent so far, oldest first. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
