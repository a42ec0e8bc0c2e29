/** Stand-in for Minecraft's SimpleSoundInstance (not served here): a sound event to play. */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        // Volume and pitch are ignored here, unlike Minecraft.
        this.sound = sound;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    public SoundEvent getSound() {
        return sound;
    }
}
