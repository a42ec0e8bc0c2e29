/*
 * Holds the mod's block tag keys. The key shown is a block tag named dripstone_anchor, created in
 * the mod's own namespace.
 */
package dev.solbevan.mo_mana.world;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Block tags of the mod. */
public final class ModBlockTags {

    public static final TagKey<Block> DRIPSTONE_ANCHOR = TagKey.create(Registries.BLOCK,
            MoMana.id("dripstone_anchor"));

    private ModBlockTags() {
    }
}
