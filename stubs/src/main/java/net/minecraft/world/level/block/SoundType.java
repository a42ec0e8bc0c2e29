/** Stand-in for Minecraft's SoundType (not served here): the sounds a block makes. */
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
    public static final SoundType AMETHYST = new SoundType(1.0F, 1.0F);
    public static final SoundType POINTED_DRIPSTONE = new SoundType(1.0F, 1.0F);
    public static final SoundType DRIPSTONE_BLOCK = new SoundType(1.0F, 1.0F);
    public static final SoundType DEEPSLATE = new SoundType(1.0F, 1.0F);

    /**
     * Keeps neither volume nor pitch, unlike Minecraft's SoundType, which stores them.
     */
    public SoundType(float volume, float pitch) {
    }
}
