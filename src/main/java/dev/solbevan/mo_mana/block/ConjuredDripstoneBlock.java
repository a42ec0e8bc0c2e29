package dev.solbevan.mo_mana.block;

import com.mojang.serialization.MapCodec;

import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Spike of conjured dripstone. Living entities touching it are afflicted with {@code condense};
 * one falling onto it fast enough is impaled and takes damage that grows with the fall speed.
 */
public final class ConjuredDripstoneBlock extends Block {

    /** True for spikes hanging from the ceiling. */
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    /** Strength of the spike: higher tiers afflict longer and impale harder. */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 1, 3);

    /** Column occupied by the spike. */
    private static final VoxelShape SPIKE = Block.box(3, 0, 3, 13, 16, 13);

    /** Downward speed (blocks/tick) a faller needs for the landing to impale rather than glance off. */
    private static final double IMPALE_SPEED = 0.35;

    /**
     * Defaults to a standing tier-one spike.
     */
    public ConjuredDripstoneBlock(Properties settings) {
        super(settings);
        registerDefaultState(stateDefinition.any().setValue(HANGING, false).setValue(TIER, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING, TIER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        return SPIKE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        return SPIKE;
    }

    @Override
    protected void entityInside(BlockState state, Level world, BlockPos pos, Entity entity) {
        // Server side only, and only living non-spectators; items and other entities pass through
        // untouched.
        if (!(world instanceof ServerLevel server) || entity.isSpectator() || !(entity instanceof LivingEntity)) {
            return;
        }
        int tier = state.getValue(TIER);
        // Affliction lasts 20 + 8 per tier ticks at amplifier tier - 1: tier 3 gives 44 ticks at
        // level 2.
        ManaAfflictions.apply(entity, ManaManipulations.CONDENSE.id(), 20 + tier * 8, tier - 1);

        // Impalement: damage scales with fall speed (capped at three times), checked every fourth tick.
        double fall = -entity.getDeltaMovement().y;
        // Sampling every fourth tick of the entity's own counter stops a body that stays inside
        // from taking damage each tick.
        if (fall > IMPALE_SPEED && entity.tickCount % 4 == 0) {
            // Tier 2 falling at 0.7 gives (0.8 + 1.4) * min(3, 2) = 4.4; any fall above 1.05
            // blocks/tick hits the 3x cap.
            double impalement = (0.8 + 0.7 * tier) * Math.min(3.0, fall / IMPALE_SPEED);
            SpellEffects.damage(entity, ModDamageTypes.source(server, ModDamageTypes.CONDENSE, null), impalement);
        }
    }
}
