/*
 * Client-to-server rebirth request with no fields, so only the payload type identifies it. The
 * codec writes no bytes, and the reader builds a fresh empty record without consuming anything.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client asks the server to commit rebirth. */
public record RebirthC2SPayload() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RebirthC2SPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("rebirth"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RebirthC2SPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                    },
                    buf -> new RebirthC2SPayload()
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        // Returns the rebirth type, which is what tells this request apart from other payloads.
        return ID;
    }
}
