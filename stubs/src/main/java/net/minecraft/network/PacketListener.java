/** Stand-in for Minecraft's PacketListener (not served here): something that handles packets. */
package net.minecraft.network;

public interface PacketListener {
}
