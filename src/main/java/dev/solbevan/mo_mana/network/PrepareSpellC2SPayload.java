/*
 * A client-to-server request to prepare a composed spell. The receiver in MoManaNetworking passes
 * the decoded session, rune and form IDs and mana unchanged to ServerCastingManager.prepareSpell.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: commit a composed spell (rune, form and mana) for the given session. */
public record PrepareSpellC2SPayload(int sessionId, ResourceLocation rune, ResourceLocation form, double committedMana)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PrepareSpellC2SPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("prepare_spell"));

    /**
     * The session ID is a varint, both IDs are resource locations, and the committed mana is a
     * full double. The reader's argument order reproduces that sequence, since arguments are
     * evaluated left to right.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrepareSpellC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.sessionId());
                buf.writeResourceLocation(value.rune());
                buf.writeResourceLocation(value.form());
                buf.writeDouble(value.committedMana());
            },
            buf -> new PrepareSpellC2SPayload(buf.readVarInt(), buf.readResourceLocation(), buf.readResourceLocation(), buf.readDouble())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
