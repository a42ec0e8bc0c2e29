/** Stand-in for Minecraft's SoundInstance (not served here): a sound to be played. */
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
