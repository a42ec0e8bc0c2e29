/*
 * Network payload holding one int under the annul_tattoo type ID. The codec writes that int as a
 * VarInt and reads it back the same way.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AnnulTattooC2SPayload(int typeValue) implements CustomPacketPayload {
    public static final Type<AnnulTattooC2SPayload> ID = new Type<>(MoMana.id("annul_tattoo"));
    /**
     * A VarInt takes one byte for values 0 to 127 and always takes five bytes for a negative int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnnulTattooC2SPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeVarInt(value.typeValue()),
                    buf -> new AnnulTattooC2SPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
