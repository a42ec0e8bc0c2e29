/*
 * Network payload with a stage, an optional rune and a tier. Stage and tier are VarInts, and the
 * rune is preceded by a presence boolean so that null survives the trip.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public record CompositionProgressC2SPayload(int stage, @Nullable ResourceLocation rune, int tier)
        implements CustomPacketPayload {
    public static final Type<CompositionProgressC2SPayload> ID = new Type<>(MoMana.id("composition_progress"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CompositionProgressC2SPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        buf.writeVarInt(value.stage());
                        // For example, stage 1, no rune, tier 0 encodes as three bytes: a VarInt
                        // 1, a false byte, then a VarInt 0.
                        buf.writeBoolean(value.rune() != null);
                        if (value.rune() != null) {
                            buf.writeResourceLocation(value.rune());
                        }
                        buf.writeVarInt(value.tier());
                    },
                    buf -> {
                        int stage = buf.readVarInt();
                        ResourceLocation rune = buf.readBoolean() ? buf.readResourceLocation() : null;
                        // Reading the tier inside the constructor call only works because the tier
                        // is the last field in the stream, after stage and rune have been read
                        // into locals.
                        return new CompositionProgressC2SPayload(stage, rune, buf.readVarInt());
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
