/*
 * Checks that several network payload codecs decode exactly what they encode. Each payload is
 * tried with its optional field (rune, target point or tier) both absent and present. Every case
 * is written to a fresh buffer and read back, and it passes only if the decoded value equals the
 * original and the buffer has no unread bytes left.
 */
package dev.solbevan.mo_mana.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Payloads whose fields are optional come back from their codec as they went in, with or without the field. */
class PayloadCodecTest {

    static final ResourceLocation RUNE = ResourceLocation.parse("mo_mana:ignite");

    /**
     * Encodes and decodes through the same buffer, so the read starts where the write began. The
     * buffer carries RegistryAccess.EMPTY, so a codec that needed registry entries would find
     * none.
     */
    static <T> void roundTrips(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        codec.encode(buffer, value);
        assertEquals(value, codec.decode(buffer));
        // Equality alone would miss a codec that writes more than it reads back, because the extra
        // bytes would simply be left behind. This check catches that case.
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void optionalRunesTargetsAndTiersRoundTrip() {
        roundTrips(CompositionProgressC2SPayload.CODEC, new CompositionProgressC2SPayload(1, null, 0));
        roundTrips(CompositionProgressC2SPayload.CODEC, new CompositionProgressC2SPayload(3, RUNE, 2));
        roundTrips(ReleaseSpellC2SPayload.CODEC, new ReleaseSpellC2SPayload(null));
        roundTrips(ReleaseSpellC2SPayload.CODEC, new ReleaseSpellC2SPayload(new Vec3(1.5, -2, 3)));
        roundTrips(CastingPoseS2CPayload.CODEC, new CastingPoseS2CPayload(4, 1, false, null, 0, -7L));
        // Long.MIN_VALUE here and Long.MAX_VALUE in the flash case push the long field to both
        // extremes. An encoding that lost high bits would fail on one of them.
        roundTrips(CastingPoseS2CPayload.CODEC, new CastingPoseS2CPayload(4, 0, true, RUNE, 2, Long.MIN_VALUE));
        roundTrips(CastCircleFlashS2CPayload.CODEC, new CastCircleFlashS2CPayload(null, 0, 5L));
        roundTrips(CastCircleFlashS2CPayload.CODEC, new CastCircleFlashS2CPayload(RUNE, 1, Long.MAX_VALUE));
        // The shared EMPTY constant is covered alongside the explicit values, with a null tier in
        // one case and a set tier in another.
        roundTrips(PreparedSpellS2CPayload.CODEC, PreparedSpellS2CPayload.EMPTY);
        roundTrips(PreparedSpellS2CPayload.CODEC, new PreparedSpellS2CPayload(RUNE, RUNE, 12.5, null, 0, 3));
        roundTrips(PreparedSpellS2CPayload.CODEC, new PreparedSpellS2CPayload(RUNE, RUNE, 12.5, ManipulationTier.III, 4, 0));
    }
}
