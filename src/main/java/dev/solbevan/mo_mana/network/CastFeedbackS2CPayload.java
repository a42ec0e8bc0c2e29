/*
 * Network payload carrying one byte code. The codec writes and reads it as a single raw byte, so
 * any value from -128 to 127 round-trips unchanged.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CastFeedbackS2CPayload(byte kind) implements CustomPacketPayload {
    public static final Type<CastFeedbackS2CPayload> ID = new Type<>(MoMana.id("cast_feedback"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CastFeedbackS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeByte(value.kind()),
                    buf -> new CastFeedbackS2CPayload(buf.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
