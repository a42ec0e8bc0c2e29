/*
 * Network payload carrying one session number as a VarInt. Its bytes match the leading field of
 * the begin-composition payload, so only the composition_cancelled type ID tells the two apart.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CompositionCancelledS2CPayload(int sessionId) implements CustomPacketPayload {
    public static final Type<CompositionCancelledS2CPayload> ID = new Type<>(MoMana.id("composition_cancelled"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CompositionCancelledS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeVarInt(value.sessionId()),
                    buf -> new CompositionCancelledS2CPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
