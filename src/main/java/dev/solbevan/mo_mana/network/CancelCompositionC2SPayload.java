package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Network payload with no fields. The encoder writes nothing, and the decoder builds a fresh empty
 * record, so the cancel_composition type ID alone carries the message.
 */
public record CancelCompositionC2SPayload() implements CustomPacketPayload {
    public static final Type<CancelCompositionC2SPayload> ID = new Type<>(MoMana.id("cancel_composition"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CancelCompositionC2SPayload> CODEC =
            StreamCodec.ofMember((value, buf) -> {}, buf -> new CancelCompositionC2SPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
