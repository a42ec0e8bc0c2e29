/** Stand-in for Minecraft's Blocks (not served here): the vanilla blocks the mod names, registered in BuiltInRegistries.BLOCK. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block DEEPSLATE = register("deepslate",
            BlockBehaviour.Properties.of().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE));
    public static final Block GRAVEL = register("gravel",
            BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block DIRT = register("dirt",
            BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block GRASS_BLOCK = register("grass_block",
            BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRASS));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block",
            BlockBehaviour.Properties.of().strength(1.5F, 1.0F).sound(SoundType.DRIPSTONE_BLOCK));
    public static final Block WATER = register("water",
            BlockBehaviour.Properties.of().noCollission().replaceable().forceSolidOff().strength(100.0F));
    public static final Block FIRE = register("fire",
            BlockBehaviour.Properties.of().noCollission().replaceable().forceSolidOff().instabreak().lightLevel(s -> 15));
    public static final Block SHORT_GRASS = register("short_grass",
            BlockBehaviour.Properties.of().noCollission().replaceable().forceSolidOff().instabreak().sound(SoundType.GRASS));
    public static final Block SNOW = register("snow",
            BlockBehaviour.Properties.of().replaceable().forceSolidOff().strength(0.1F));
    public static final Block ICE = register("ice", BlockBehaviour.Properties.of().strength(0.5F).friction(0.98F).sound(SoundType.GLASS));

    private Blocks() {
    }

    /**
     * Every entry is a plain Block, so water carries no fluid, fire never spreads and snow has no
     * layers, unlike the dedicated block classes Minecraft uses for them.
     */
    private static Block register(String path, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), new Block(properties));
    }
}
