/*
 * Server-to-client snapshot of known runes, bound runes and a recast flag. The codec writes each
 * list as a VarInt count followed by its identifiers through the shared writeIds and readIds pair,
 * and writes the flag last.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server-authoritative snapshot of known and bound runes. */
public record RuneKnowledgeS2CPayload(
        List<ResourceLocation> known,
        List<ResourceLocation> bound,
        boolean recast
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RuneKnowledgeS2CPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("rune_knowledge"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RuneKnowledgeS2CPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        writeIds(buf, value.known());
                        writeIds(buf, value.bound());
                        buf.writeBoolean(value.recast());
                    },
                    buf -> new RuneKnowledgeS2CPayload(readIds(buf), readIds(buf), buf.readBoolean())
            );

    private static void writeIds(RegistryFriendlyByteBuf buf, List<ResourceLocation> ids) {
        buf.writeVarInt(ids.size());
        for (ResourceLocation id : ids) {
            buf.writeResourceLocation(id);
        }
    }

    /**
     * Reads the count first and sizes the list with it; a count of zero consumes one byte and
     * returns an empty mutable list.
     */
    private static List<ResourceLocation> readIds(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<ResourceLocation> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.readResourceLocation());
        }
        return ids;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
