/*
 * Server-to-client tattoo counts together with a capacity value. The codec writes the list length
 * as a VarInt, then each count as a VarInt, then capacity, and the reader rebuilds the list in
 * that order before it reads capacity.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server-authoritative tattoo counts and capacity for the client. */
public record TattooSyncS2CPayload(List<Integer> counts, int capacity) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TattooSyncS2CPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("tattoo_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TattooSyncS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        buf.writeVarInt(value.counts().size());
                        // Each Integer is unboxed here, so a null element would throw
                        // NullPointerException during encoding.
                        for (int count : value.counts()) {
                            buf.writeVarInt(count);
                        }
                        buf.writeVarInt(value.capacity());
                    },
                    buf -> {
                        int size = buf.readVarInt();
                        List<Integer> counts = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            counts.add(buf.readVarInt());
                        }
                        // Capacity is read only after all the counts, so the size prefix must
                        // equal the number of counts written.
                        return new TattooSyncS2CPayload(counts, buf.readVarInt());
                    }
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
