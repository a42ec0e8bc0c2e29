/** Stand-in for Minecraft's StreamMemberEncoder (not served here): writes a value to a buffer (value first). */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
