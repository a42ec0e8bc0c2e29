/** Stand-in for Minecraft's RandomSource (not served here): a seedable source of random numbers. */
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new SimpleRandomSource(System.nanoTime() ^ 0x5DEECE66DL);
    }

    static RandomSource create(long seed) {
        return new SimpleRandomSource(seed);
    }

    void setSeed(long seed);

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();
}
