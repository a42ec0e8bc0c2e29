/** Stand-in for Minecraft's ParticleOptions (not served here): what kind of particle to spawn, plus its data. */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
