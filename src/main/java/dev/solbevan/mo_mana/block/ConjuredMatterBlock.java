/*
 * Represents one kind of conjured matter as a block. The manipulation id given at construction
 * decides which affliction and which extra per-tick effect hit entities inside it, scaled by TIER.
 * entityInside acts only on the server and skips spectators and the owner recorded by
 * ConjuredStructureManager for that position. It applies the affliction, with duration and
 * amplifier taken from the tier, and then switches on the id's path. Paths with no case, such as
 * extract, apply only the affliction.
 */
package dev.solbevan.mo_mana.block;

import com.mojang.serialization.MapCodec;

import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.world.ConjuredStructureManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;

/**
 * The physical intrusion of a conjured matter type. One block per manipulation, with its strength
 * held in {@link #TIER}.
 */
public final class ConjuredMatterBlock extends Block {

    /**
     * ModBlocks.state fills this from a ManipulationTier ordinal plus one, and ModBlocks also
     * derives the block's light level from it.
     */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 1, 3);

    /**
     * The full id, for example mo_mana:ignite, goes to ManaAfflictions, while its path alone
     * selects the switch case.
     */
    private final ResourceLocation manipulation;

    public ConjuredMatterBlock(ResourceLocation manipulation, Properties settings) {
        super(settings);
        this.manipulation = manipulation;
        registerDefaultState(stateDefinition.any().setValue(TIER, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIER);
    }

    // Each matter type afflicts entities touching it in its own way.
    @Override
    protected void entityInside(BlockState state, Level world, BlockPos pos, Entity entity) {
        // Client calls return early. The ServerLevel is needed for the structure manager and for
        // damage sources.
        if (!(world instanceof ServerLevel server) || entity.isSpectator()) {
            return;
        }
        // The owner of the structure is not affected by it.
        if (ConjuredStructureManager.get(server).isOwnedBy(pos, entity.getUUID())) {
            return;
        }
        int tier = state.getValue(TIER);
        // Tier 1 gives 28 ticks and amplifier 0; tier 3 gives 48 ticks and amplifier 2.
        int duration = 18 + tier * 10;
        ManaAfflictions.apply(entity, manipulation, duration, tier - 1);

        switch (manipulation.getPath()) {
            // Fire is set to the longer of the current burn and 12 + 8 × tier, so tier 2 ensures
            // at least 28 ticks and never shortens a longer fire.
            case "ignite" -> entity.igniteForTicks(Math.max(entity.getRemainingFireTicks(), 12 + tier * 8));
            case "destabilize" -> {
                // The interval is 10, 8 or 6 ticks for tiers 1 to 3, so the floor of 4 never
                // applies in this range. It is keyed on the entity's own tickCount, so entities
                // are hit at different moments.
                if (entity.tickCount % Math.max(4, 12 - tier * 2) == 0) {
                    SpellEffects.damage(entity, ModDamageTypes.source(server, ModDamageTypes.DESTABILIZE, null), 0.5 * tier);
                }
            }
            case "liquefy" -> {
                // Pushed away from the block's centre and extinguished.
                Vec3 flow = entity.position().subtract(Vec3.atCenterOf(pos));
                // When the entity is almost exactly at the block centre, the direction is
                // undefined, so there is no push and only the fire is cleared.
                if (flow.lengthSqr() > 1.0E-4) {
                    // Horizontal strength is 0.12 at tier 1 and 0.2 at tier 3, and the upward push
                    // is 0.04 × tier.
                    flow = flow.normalize().scale(0.08 + tier * 0.04);
                    entity.push(flow.x, 0.04 * tier, flow.z);
                    // The entity is marked so its changed velocity is sent to clients.
                    entity.hurtMarked = true;
                }
                // Puts out any burning.
                entity.clearFire();
            }
            case "condense" -> {
                // Slowed while inside; higher tiers also hurt.
                entity.setDeltaMovement(entity.getDeltaMovement().multiply(0.45, 0.75, 0.45));
                // At tier 2 it deals 0.9 damage and at tier 3 it deals 1.35, every 10 of the
                // entity's ticks.
                if (tier >= 2 && entity.tickCount % 10 == 0) {
                    SpellEffects.damage(entity, ModDamageTypes.source(server, ModDamageTypes.CONDENSE, null), 0.45 * tier);
                }
            }
            // The block centre is the push origin, with strength 0.27 at tier 1 and 0.51 at tier
            // 3.
            case "mobilize" -> SpellEffects.push(entity, Vec3.atCenterOf(pos), 0.15 + tier * 0.12, 0.04 * tier);
            case "project" -> {
                // Periodic damage to whatever touches it, more often at higher tiers.
                if (entity.tickCount % Math.max(5, 14 - tier * 2) == 0) {
                    SpellEffects.damage(entity, ModDamageTypes.source(server, ModDamageTypes.PROJECT, null), 0.4 * tier);
                }
            }
            default -> { }
        }
    }
}
