/** Stand-in for Architectury's RenderTypeRegistry (not served here): block to render layer assignments. */
package dev.architectury.registry.client.rendering;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;

public final class RenderTypeRegistry {
    private static final Map<Block, RenderType> BLOCK_TYPES = new HashMap<>();

    private RenderTypeRegistry() {}

    public static void register(RenderType type, Block... blocks) {
        for (Block block : blocks) {
            // Only recorded here; Architectury sets the block's render layer.
            BLOCK_TYPES.put(block, type);
        }
    }
}
