/** Stand-in for Minecraft's Packet (not served here): a message for a kind of packet listener. */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Declares no methods, unlike Minecraft's Packet, which requires type() and handle(listener).
 */
public interface Packet<T extends PacketListener> {
}
