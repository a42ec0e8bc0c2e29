/*
 * Server-to-client description of a cast spell's particle pattern: two identifiers, a tier byte,
 * origin and direction vectors, radius, power and a seed. Every field is written and read in one
 * fixed order, with each vector expanded to three doubles by writeVec and readVec, so the two
 * lambdas must change together.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Particle pattern of a cast spell, with the seed used to generate it. */
public record SpellParticlePatternS2CPayload(
        ResourceLocation manipulation,
        ResourceLocation form,
        byte tier,
        Vec3 origin,
        Vec3 direction,
        float radius,
        float power,
        long seed
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpellParticlePatternS2CPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("spell_particle_pattern"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpellParticlePatternS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        buf.writeResourceLocation(value.manipulation());
                        buf.writeResourceLocation(value.form());
                        // The tier is sent as the raw byte held in the record, with no mapping to
                        // ManipulationTier here, unlike PreparedSpellS2CPayload.
                        buf.writeByte(value.tier());
                        // After the two identifiers the layout has a fixed size: 1 tier byte, 48
                        // bytes for the two vectors, 8 for the two floats and 8 for the seed, 65
                        // bytes in all.
                        writeVec(buf, value.origin());
                        writeVec(buf, value.direction());
                        buf.writeFloat(value.radius());
                        buf.writeFloat(value.power());
                        buf.writeLong(value.seed());
                    },
                    buf -> new SpellParticlePatternS2CPayload(
                            buf.readResourceLocation(),
                            buf.readResourceLocation(),
                            buf.readByte(),
                            readVec(buf),
                            readVec(buf),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readLong()
                    )
            );

    /**
     * Writes x, y, z as doubles; readVec consumes them in the same order because its constructor
     * arguments evaluate left to right.
     */
    private static void writeVec(RegistryFriendlyByteBuf buf, Vec3 vector) {
        buf.writeDouble(vector.x);
        buf.writeDouble(vector.y);
        buf.writeDouble(vector.z);
    }

    private static Vec3 readVec(RegistryFriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
