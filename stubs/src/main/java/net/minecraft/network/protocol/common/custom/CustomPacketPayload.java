/** Stand-in for Minecraft's CustomPacketPayload (not served here): a mod-defined network message with a type id. */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id naming a kind of payload. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
