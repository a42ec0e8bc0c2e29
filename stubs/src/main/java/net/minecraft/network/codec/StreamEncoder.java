/** Stand-in for Minecraft's StreamEncoder (not served here): writes a value to a buffer (buffer first). */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
