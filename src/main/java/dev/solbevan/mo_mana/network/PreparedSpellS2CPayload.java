/*
 * Carries the player's prepared-spell state from server to client, or its absence. The codec
 * writes a presence flag first and stops when isPresent is false, so the reader returns the shared
 * EMPTY instance without reading any further bytes.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Server-authoritative prepared-spell state sent to the client. */
public record PreparedSpellS2CPayload(
        @Nullable ResourceLocation rune,
        @Nullable ResourceLocation form,
        double committedMana,
        @Nullable ManipulationTier lockedTier,
        int recastChain,
        int queuedCount
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PreparedSpellS2CPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("prepared_spell"));

    public static final PreparedSpellS2CPayload EMPTY =
            new PreparedSpellS2CPayload(null, null, 0.0, null, 0, 0);

    private static final byte NO_TIER = -1;

    public static final StreamCodec<RegistryFriendlyByteBuf, PreparedSpellS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        buf.writeBoolean(value.isPresent());
                        // A payload with a rune but no form counts as absent, so its mana, tier
                        // and counters are dropped and the client decodes EMPTY.
                        if (!value.isPresent()) {
                            return;
                        }
                        buf.writeResourceLocation(value.rune());
                        buf.writeResourceLocation(value.form());
                        buf.writeDouble(value.committedMana());
                        // The tier travels as its enum ordinal, so the order of ManipulationTier's
                        // constants must match on both sides; an ordinal above 127 would wrap
                        // negative in the byte cast and decode as null.
                        buf.writeByte(value.lockedTier() == null ? NO_TIER : (byte) value.lockedTier().ordinal());
                        buf.writeVarInt(value.recastChain());
                        buf.writeVarInt(value.queuedCount());
                    },
                    buf -> {
                        if (!buf.readBoolean()) {
                            return EMPTY;
                        }
                        ResourceLocation rune = buf.readResourceLocation();
                        ResourceLocation form = buf.readResourceLocation();
                        double mana = buf.readDouble();
                        byte tierOrdinal = buf.readByte();
                        ManipulationTier[] tiers = ManipulationTier.values();
                        ManipulationTier tier = (tierOrdinal >= 0 && tierOrdinal < tiers.length) ? tiers[tierOrdinal] : null;
                        // Java evaluates arguments left to right, so recastChain is read before
                        // queuedCount, which matches the write order.
                        return new PreparedSpellS2CPayload(rune, form, mana, tier, buf.readVarInt(), buf.readVarInt());
                    }
            );

    public boolean isPresent() {
        return rune != null && form != null;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
