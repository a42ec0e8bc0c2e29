/*
 * A snapshot of a player's mana sent from server to client. It is encoded as five doubles and a
 * boolean in component order, and offers two values derived on the client from current and
 * maxDebt.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server to client: the player's mana snapshot.
 */
public record ManaSyncS2CPayload(double current, double max, double maxDebt, double regenPerSecond, double efficiency, boolean infinite)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ManaSyncS2CPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("mana_sync"));

    /**
     * Writer and reader must keep the same order: current, max, maxDebt, regenPerSecond,
     * efficiency, infinite. Each double takes eight bytes at full precision.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaSyncS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeDouble(value.current());
                buf.writeDouble(value.max());
                buf.writeDouble(value.maxDebt());
                buf.writeDouble(value.regenPerSecond());
                buf.writeDouble(value.efficiency());
                buf.writeBoolean(value.infinite());
            },
            buf -> new ManaSyncS2CPayload(
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readBoolean()
            )
    );

    /** Current mana plus the allowed debt, never below zero. */
    public double maximumCastableMana() {
        // Example: current 10 with maxDebt 25 allows 35; current -30 with maxDebt 25 gives -5,
        // which is clamped to 0.
        return Math.max(0.0D, this.current + this.maxDebt);
    }

    /** The overdraw amount ({@code max(0, -current)}). */
    public double manaDebt() {
        // Example: current -12 gives 12, and any current of zero or more gives 0.
        return Math.max(0.0D, -this.current);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
