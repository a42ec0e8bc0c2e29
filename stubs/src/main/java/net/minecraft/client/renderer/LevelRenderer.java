/** Stand-in for Minecraft's LevelRenderer (not served here): the world renderer's static light lookup. */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    /** Packed full block and sky light. */
    public static final int FULL_BRIGHT = 0xF000F0;

    /** Packed light at {@code pos}; the stand-in has no lighting, so everything is fully lit. */
    public static int getLightColor(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
