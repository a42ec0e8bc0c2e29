/*
 * Client-to-server request to release the prepared spell, with an optional target point. The codec
 * writes a flag and then three doubles only when a target exists, so a missing target costs one
 * byte and a present one costs 25.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Client asks the server to release the prepared spell, optionally at a target position. */
public record ReleaseSpellC2SPayload(@Nullable Vec3 targetPosition) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ReleaseSpellC2SPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("release_spell"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReleaseSpellC2SPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        // The flag lets a null target round-trip as null instead of being encoded
                        // as a coordinate.
                        boolean hasTarget = value.targetPosition() != null;
                        buf.writeBoolean(hasTarget);
                        if (hasTarget) {
                            // Coordinates go in x, y, z order, and the reader's Vec3 constructor
                            // arguments evaluate left to right, so they are consumed in that same
                            // order.
                            buf.writeDouble(value.targetPosition().x);
                            buf.writeDouble(value.targetPosition().y);
                            buf.writeDouble(value.targetPosition().z);
                        }
                    },
                    buf -> {
                        if (!buf.readBoolean()) {
                            return new ReleaseSpellC2SPayload(null);
                        }
                        return new ReleaseSpellC2SPayload(new Vec3(
                                buf.readDouble(),
                                buf.readDouble(),
                                buf.readDouble()));
                    }
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
