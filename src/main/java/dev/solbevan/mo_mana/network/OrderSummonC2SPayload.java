/*
 * A client-to-server order for summons, sent as three varints and a boolean. The receiver in
 * MoManaNetworking passes the decoded fields straight to SummonOrders.handle on the game thread.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client to server: order one summon (or, with {@code allSummons}, every summon) with the given
 * {@link dev.solbevan.mo_mana.entity.SummonOrders} {@code command} and {@code targetId}.
 */
public record OrderSummonC2SPayload(int summonId, int command, int targetId, boolean allSummons)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OrderSummonC2SPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("order_summon"));

    /**
     * Varints keep small non-negative IDs and command codes short. The reader must consume
     * summonId, command, targetId and allSummons in the same order as the writer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderSummonC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.summonId());
                buf.writeVarInt(value.command());
                buf.writeVarInt(value.targetId());
                buf.writeBoolean(value.allSummons());
            },
            buf -> new OrderSummonC2SPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
