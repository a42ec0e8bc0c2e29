/*
 * Network payload with an optional rune location, a tier and a seed. The codec puts a presence
 * boolean before the rune so that null can cross the wire, then writes the tier as a VarInt and
 * the seed as a fixed eight-byte long.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public record CastCircleFlashS2CPayload(@Nullable ResourceLocation rune, int tier, long seed)
        implements CustomPacketPayload {
    public static final Type<CastCircleFlashS2CPayload> ID = new Type<>(MoMana.id("cast_circle_flash"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CastCircleFlashS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        // A null rune costs one false byte and no location. For example, null,
                        // tier 2, seed 7 encodes as one boolean byte, one VarInt byte, then eight
                        // long bytes.
                        buf.writeBoolean(value.rune() != null);
                        if (value.rune() != null) {
                            buf.writeResourceLocation(value.rune());
                        }
                        buf.writeVarInt(value.tier());
                        buf.writeLong(value.seed());
                    },
                    buf -> new CastCircleFlashS2CPayload(
                            buf.readBoolean() ? buf.readResourceLocation() : null,
                            buf.readVarInt(),
                            buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
