/** Stand-in for Minecraft's ParticleType (not served here): a kind of particle. */
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * overrideLimiter is ignored here.
     */
    public ParticleType(boolean overrideLimiter) {
    }
}
