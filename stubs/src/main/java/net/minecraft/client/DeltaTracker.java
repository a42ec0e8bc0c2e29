/** Stand-in for Minecraft's DeltaTracker (not served here): the partial tick of the current frame. */
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);

    /** A tracker that always reports {@code partialTick}. */
    static DeltaTracker of(float partialTick) {
        return ignoreFrozen -> partialTick;
    }
}
