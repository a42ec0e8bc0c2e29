/*
 * Network payload with no fields. The codec writes and reads no bytes, so the discard_spell type
 * ID is the whole message, and any two decoded instances are equal as component-less records.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DiscardSpellC2SPayload() implements CustomPacketPayload {
    public static final Type<DiscardSpellC2SPayload> ID = new Type<>(MoMana.id("discard_spell"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DiscardSpellC2SPayload> CODEC =
            StreamCodec.ofMember((value, buf) -> {}, buf -> new DiscardSpellC2SPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
