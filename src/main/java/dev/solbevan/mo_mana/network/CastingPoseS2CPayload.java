/*
 * Network payload describing one entity's casting state by its network id: a stage, a holding
 * flag, an optional rune, a tier and a seed. The encoder writes the fields in declaration order,
 * with a presence flag before the rune. The decoder reads into locals in that exact order before
 * building the record, and stage and holding are sent even when there is no rune.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public record CastingPoseS2CPayload(int playerId, int stage, boolean holding, @Nullable ResourceLocation rune,
                                    int tier, long seed) implements CustomPacketPayload {
    public static final Type<CastingPoseS2CPayload> ID = new Type<>(MoMana.id("casting_pose"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CastingPoseS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        buf.writeVarInt(value.playerId());
                        buf.writeVarInt(value.stage());
                        buf.writeBoolean(value.holding());
                        // This flag tells the reader whether a location follows. A null rune
                        // therefore costs one byte instead of a full location string.
                        buf.writeBoolean(value.rune() != null);
                        if (value.rune() != null) {
                            buf.writeResourceLocation(value.rune());
                        }
                        buf.writeVarInt(value.tier());
                        buf.writeLong(value.seed());
                    },
                    buf -> {
                        // Reading into locals ties the order to statement order, so any reordering
                        // here must be mirrored in the writer above.
                        int playerId = buf.readVarInt();
                        int stage = buf.readVarInt();
                        boolean holding = buf.readBoolean();
                        ResourceLocation rune = buf.readBoolean() ? buf.readResourceLocation() : null;
                        int tier = buf.readVarInt();
                        long seed = buf.readLong();
                        return new CastingPoseS2CPayload(playerId, stage, holding, rune, tier, seed);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
