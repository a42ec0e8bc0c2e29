/** Stand-in for Minecraft's SoundManager (not served here): records played sounds and plays nothing. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** Every sound played so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }
}
