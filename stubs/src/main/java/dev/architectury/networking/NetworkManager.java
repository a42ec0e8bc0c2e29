/** Stand-in for Architectury's NetworkManager: payload receivers per side and payload type; sending is a no-op here. */
package dev.architectury.networking;

import dev.architectury.utils.Env;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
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

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // No network here yet.
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // No network here yet.
    }

    /** The registration receiving {@code type} on {@code side}, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> receiver(Side side, CustomPacketPayload.Type<T> type) {
        return (Registration<T>) RECEIVERS.get(side).get(type);
    }

    public static Map<CustomPacketPayload.Type<?>, Registration<?>> receivers(Side side) {
        return Collections.unmodifiableMap(RECEIVERS.get(side));
    }

    public static Map<CustomPacketPayload.Type<?>, Registration<?>> s2cPayloadTypes() {
        return Collections.unmodifiableMap(S2C_TYPES);
    }
}
