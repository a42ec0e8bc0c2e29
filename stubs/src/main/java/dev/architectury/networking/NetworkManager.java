/**
 * Stand-in for Architectury's NetworkManager: payload receivers per side and payload type, and an in-process loopback.
 * Every payload sent is encoded with its codec into a byte buffer and decoded again before anyone sees it.
 */
package dev.architectury.networking;

import dev.architectury.utils.Env;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    /** Direction a payload travels: server to client or client to server. */
    public enum Side {
        S2C, C2S
    }

    /** What a receiver gets besides the payload. */
    public interface PacketContext {
        /** The sending player on the server side, the local player on the client side. */
        Player getPlayer();

        /** Runs the task on the game thread. */
        void queue(Runnable task);

        Env getEnvironment();
    }

    @FunctionalInterface
    public interface NetworkReceiver<T extends CustomPacketPayload> {
        void receive(T value, PacketContext context);
    }

    /** A receiving side's context: the player, the side's thread of work and the environment. */
    public record Context(Player getPlayer, Executor thread, Env getEnvironment) implements PacketContext {
        @Override
        public void queue(Runnable task) {
            thread.execute(task);
        }
    }

    /** The client playing in this process as {@code player} on {@code server}; its S2C receivers get that player's payloads. */
    public record Client(MinecraftServer server, UUID player, PacketContext context) {}

    /** The connected client, or null when none is (then S2C payloads are only recorded on the player's connection). */
    public static Client client;

    /** One registered payload type: its codec and (for receivers) the handler. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                               StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               NetworkReceiver<T> receiver) {}

    private static final Map<Side, Map<CustomPacketPayload.Type<?>, Registration<?>>> RECEIVERS = new EnumMap<>(Side.class);
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> S2C_TYPES = new LinkedHashMap<>();

    static {
        for (Side side : Side.values()) {
            RECEIVERS.put(side, new LinkedHashMap<>());
        }
    }

    private NetworkManager() {
    }

    /** Registers the handler for payloads of {@code type} arriving on {@code side}. */
    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
                                                                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                        NetworkReceiver<T> receiver) {
        RECEIVERS.get(side).put(type, new Registration<>(type, codec, receiver));
    }

    /** Declares a server-to-client payload type (server side; the client registers a receiver instead). */
    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
                                                                             StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        S2C_TYPES.put(type, new Registration<>(type, codec, null));
    }

    /** Sends to the player: recorded on its connection, and handed to the client's receiver when its client is connected. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        RegistryAccess access = player.level().registryAccess();
        // The client's receiver runs at once on the sending thread; in Architectury it runs when
        // the packet arrives.
        if (client != null && client.player().equals(player.getUUID()) && receiver(Side.S2C, payload.type()) != null) {
            player.connection.sentPayloads().add(receive(Side.S2C, payload, access, client.context()));
        } else {
            Registration<?> codec = S2C_TYPES.getOrDefault(payload.type(), RECEIVERS.get(Side.S2C).get(payload.type()));
            if (codec == null) throw new IllegalStateException("Unregistered S2C payload " + payload.type().id());
            player.connection.sentPayloads().add(transfer(codec, payload, access));
        }
    }

    /** Sends from the connected client to the server, as its player's connection receives it; dropped with no client. */
    public static void sendToServer(CustomPacketPayload payload) {
        // With no connected client the payload is dropped; Architectury sends it over the client's
        // connection.
        ServerPlayer player = client == null ? null : client.server().getPlayerList().getPlayer(client.player());
        if (player != null) player.connection.handleCustomPayload(payload);
    }

    /** Passes the payload arriving on {@code side} through its codec and hands the copy to the side's receiver. */
    public static CustomPacketPayload receive(Side side, CustomPacketPayload payload, RegistryAccess access, PacketContext context) {
        Registration<?> registration = RECEIVERS.get(side).get(payload.type());
        if (registration == null) throw new IllegalStateException("No " + side + " receiver for " + payload.type().id());
        return deliver(registration, transfer(registration, payload, access), context);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T deliver(Registration<T> registration, CustomPacketPayload payload, PacketContext context) {
        registration.receiver().receive((T) payload, context);
        return (T) payload;
    }

    /** Encodes the payload into a fresh buffer and decodes it again; every byte written must be read. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T transfer(Registration<T> registration, CustomPacketPayload payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        registration.codec().encode(buffer, (T) payload);
        T decoded = registration.codec().decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException(buffer.readableBytes() + " bytes left unread in " + payload.type().id());
        }
        return decoded;
    }

    /** The registration receiving {@code type} on {@code side}, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> receiver(Side side, CustomPacketPayload.Type<T> type) {
        return (Registration<T>) RECEIVERS.get(side).get(type);
    }
}
