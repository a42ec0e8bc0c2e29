/*
 * Network payload pairing a session number with a queueing flag. The encoder writes the VarInt
 * first and the boolean second.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BeginCompositionC2SPayload(int sessionId, boolean queueing) implements CustomPacketPayload {
    public static final Type<BeginCompositionC2SPayload> ID = new Type<>(MoMana.id("begin_composition"));
    /**
     * The decoder reads the fields back in that same order, so a change to either lambda must be
     * made to the other as well. For example, session 5 with queueing true encodes as two bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BeginCompositionC2SPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        buf.writeVarInt(value.sessionId());
                        buf.writeBoolean(value.queueing());
                    },
                    buf -> new BeginCompositionC2SPayload(buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
