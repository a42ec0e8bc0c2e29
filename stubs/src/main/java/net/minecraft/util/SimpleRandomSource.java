/** Stand-in helper for RandomSource (not served here): a RandomSource backed by java.util.Random. */
package net.minecraft.util;

import java.util.Random;

final class SimpleRandomSource implements RandomSource {
    private final Random random;

    SimpleRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public float nextFloat() {
        return random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }
}
