/** Stand-in for Minecraft's SoundSource (not served here): the volume category of a sound. */
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
