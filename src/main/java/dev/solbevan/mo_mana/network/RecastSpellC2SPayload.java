/*
 * Client-to-server recast request carrying one flag, queueing, which is encoded as a single
 * boolean in each direction.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client requests a recast. */
public record RecastSpellC2SPayload(boolean queueing) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RecastSpellC2SPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("recast_spell"));

    /**
     * The whole payload is one byte: the writer emits queueing, and the reader rebuilds the record
     * from that same byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecastSpellC2SPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeBoolean(value.queueing()),
                    buf -> new RecastSpellC2SPayload(buf.readBoolean())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
