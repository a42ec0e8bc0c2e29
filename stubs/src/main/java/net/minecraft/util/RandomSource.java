/** Stand-in for Minecraft's RandomSource (not served here): a seedable source of random numbers. */
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new SimpleRandomSource(System.nanoTime() ^ 0x5DEECE66DL);
    }

    static RandomSource create(long seed) {
        return new SimpleRandomSource(seed);
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return min + nextInt(max - min + 1);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** A value around {@code center}, within +-{@code spread}, more likely near the centre. */
    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }

    default float triangle(float center, float spread) {
        return center + spread * (nextFloat() - nextFloat());
    }

    default void consumeCount(int count) {
        for (int i = 0; i < count; i++) {
            nextInt();
        }
    }
}
