/*
 * Network payload carrying a whole config as one JSON string. The JSON is not parsed here.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ConfigSyncS2CPayload(String json) implements CustomPacketPayload {
    // Maximum length of the config JSON string written to or read from the buffer.
    private static final int MAX_LENGTH = 262144;

    public static final Type<ConfigSyncS2CPayload> ID = new Type<>(MoMana.id("config_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeUtf(value.json(), MAX_LENGTH),
                    buf -> new ConfigSyncS2CPayload(buf.readUtf(MAX_LENGTH)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
