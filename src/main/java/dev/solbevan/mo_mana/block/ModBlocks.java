/*
 * Declares the conjured blocks in a deferred block registry: one ConjuredMatterBlock per
 * manipulation name, plus the dripstone spike. It keeps a map from manipulation id to block
 * supplier so callers can turn a manipulation and tier into a block state. Static fields
 * initialise in textual order, so BLOCKS and BY_MANIPULATION must stay above the fields that call
 * register(name). register() must run, as MoManaMod.init does, before any supplier here can be
 * resolved.
 */
package dev.solbevan.mo_mana.block;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public final class ModBlocks {

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(MoMana.MOD_ID, Registries.BLOCK);

    /**
     * Keys are mo_mana:<name>, not the block ids mo_mana:conjured_<name>. The dripstone block has
     * no entry.
     */
    private static final Map<ResourceLocation, RegistrySupplier<ConjuredMatterBlock>> BY_MANIPULATION = new HashMap<>();

    public static final RegistrySupplier<ConjuredMatterBlock> CONDENSE = register("condense");
    public static final RegistrySupplier<ConjuredMatterBlock> IGNITE = register("ignite");
    public static final RegistrySupplier<ConjuredMatterBlock> EXTRACT = register("extract");
    public static final RegistrySupplier<ConjuredMatterBlock> DESTABILIZE = register("destabilize");
    public static final RegistrySupplier<ConjuredMatterBlock> LIQUEFY = register("liquefy");
    public static final RegistrySupplier<ConjuredMatterBlock> MOBILIZE = register("mobilize");
    public static final RegistrySupplier<ConjuredMatterBlock> PROJECT = register("project");

    /** Spike of conjured dripstone. */
    public static final RegistrySupplier<ConjuredDripstoneBlock> DRIPSTONE = BLOCKS.register(
            MoMana.id("conjured_dripstone"),
            () -> new ConjuredDripstoneBlock(Block.Properties.of()
                    .strength(0.8F, 1200.0F)
                    .sound(SoundType.POINTED_DRIPSTONE)
                    .noOcclusion()
                    .noLootTable()));

    private ModBlocks() {
    }

    /**
     * For example, "ignite" registers block id mo_mana:conjured_ignite, while the block itself is
     * built lazily and holds mo_mana:ignite.
     */
    private static RegistrySupplier<ConjuredMatterBlock> register(String name) {
        var id = MoMana.id(name);
        var block = BLOCKS.register(MoMana.id("conjured_" + name),
                () -> new ConjuredMatterBlock(id, Block.Properties.of()
                .strength(1.0F, 1200.0F)
                .sound(SoundType.AMETHYST)
                .noOcclusion()
                .noLootTable()
                // Light level grows with tier.
                .lightLevel(state -> 5 + state.getValue(ConjuredMatterBlock.TIER) * 2)));
        // The map entry is written during class initialisation; a repeated name would replace the
        // earlier entry.
        BY_MANIPULATION.put(id, block);
        return block;
    }

    /**
     * An unknown manipulation falls back to the condense block. A tier ordinal of 0 becomes TIER
     * 1, and an ordinal above 2 would fall outside TIER's range of 1 to 3.
     */
    public static BlockState state(ResourceLocation manipulation, ManipulationTier tier) {
        var block = BY_MANIPULATION.getOrDefault(manipulation, CONDENSE).get();
        return block.defaultBlockState().setValue(ConjuredMatterBlock.TIER, tier.ordinal() + 1);
    }

    /**
     * Hands every entry declared above to the platform registry.
     */
    public static void register() {
        BLOCKS.register();
    }
}
