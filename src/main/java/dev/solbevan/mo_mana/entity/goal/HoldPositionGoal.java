/*
 * Walks a mob under a HOLD order back to the centre of its post once it strays more than two
 * blocks, unless it has a target. canUse caches the post, start paths there at the configured
 * follow speed, and canContinueToUse keeps going while the post is unchanged, no target appears
 * and the path is unfinished. stop clears the cached post and halts navigation.
 */
package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.Summons;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/**
 * A summon under a HOLD order walking back to its post when it strays from it.
 */
public class HoldPositionGoal extends Goal {

    /** Squared distance from the post's centre beyond which the summon walks back. */
    private static final double STRAY_DISTANCE_SQR = 2.0D * 2.0D;

    private final Mob mob;
    /**
     * Set by canUse and cleared by stop, so it is null while the goal is idle.
     */
    @Nullable
    private BlockPos post;

    public HoldPositionGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getTarget() != null || Summons.orderOf(this.mob) != SummonOrder.HOLD) return false;
        BlockPos pos = Summons.holdPosOf(this.mob);
        // Distance is taken to the block's horizontal centre at its floor height; for a post at
        // (10, 64, 10), a mob at (12.5, 64, 10.5) gives 2.0 squared = 4.0, which is not beyond the
        // limit, so the goal stays idle.
        if (pos == null || this.mob.distanceToSqr(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D) <= STRAY_DISTANCE_SQR) return false;
        this.post = pos;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Also ends when the post is moved or cleared, since equals against a null post is false.
        return this.post != null && this.mob.getTarget() == null
                && this.post.equals(Summons.holdPosOf(this.mob))
                && !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        if (this.post == null) return;
        this.mob.getNavigation().moveTo(this.post.getX() + 0.5D, this.post.getY(), this.post.getZ() + 0.5D,
                MoManaConfig.get().conjuration.summonFollowSpeed);
    }

    @Override
    public void stop() {
        this.post = null;
        this.mob.getNavigation().stop();
    }
}
