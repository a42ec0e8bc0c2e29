package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.Summons;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A conjured creature trailing after its summoner: navigates toward it when
 * the distance grows, and teleports next to it when hopelessly separated.
 * Does not run while the summon has a target or holds its position.
 */
public class FollowSummonerGoal extends Goal {

    /**
     * Navigation is refreshed every 10 ticks rather than each tick, to limit pathfinding cost.
     */
    private static final int REPATH_INTERVAL = 10;

    private final Mob mob;
    @Nullable
    private LivingEntity summoner;
    private int repathCountdown;

    public FollowSummonerGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private static MoManaConfig.Conjuration cfg() {
        return MoManaConfig.get().conjuration;
    }

    @Override
    public boolean canUse() {
        if (this.mob.getTarget() != null) return false;
        // A holding summon keeps its post.
        if (Summons.orderOf(this.mob) == SummonOrder.HOLD) return false;
        LivingEntity candidate = Summons.summonerOf(this.mob);
        if (candidate == null || candidate.isSpectator()) return false;
        // Only start following once beyond the start distance.
        double start = cfg().summonFollowStartDistance;
        // Squared distances avoid a square root. The start distance should exceed the stop
        // distance, or the goal will start and stop at once.
        if (this.mob.distanceToSqr(candidate) < start * start) return false;
        this.summoner = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Having a target ends following, so combat takes over movement; a hold order or a
        // spectating summoner ends it too, as they keep it from starting.
        if (this.summoner == null || !this.summoner.isAlive() || this.summoner.isSpectator()
                || this.mob.getTarget() != null || Summons.orderOf(this.mob) == SummonOrder.HOLD) return false;
        double stop = cfg().summonFollowStopDistance;
        return this.mob.distanceToSqr(this.summoner) > stop * stop;
    }

    @Override
    public void start() {
        // Zero makes the first tick pathfind at once, because the countdown goes to -1.
        this.repathCountdown = 0;
    }

    @Override
    public void stop() {
        this.summoner = null;
        // Stopping navigation keeps the mob from walking on toward a summoner it has stopped
        // following.
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (this.summoner == null) return;
        this.mob.getLookControl().setLookAt(this.summoner, 10.0F, this.mob.getMaxHeadXRot());

        // Looking happens every tick; only pathing and teleporting are throttled.
        if (--this.repathCountdown > 0) return;
        this.repathCountdown = REPATH_INTERVAL;

        double teleport = cfg().summonTeleportDistance;
        if (this.mob.distanceToSqr(this.summoner) > teleport * teleport) {
            pullToSummoner();
        } else {
            this.mob.getNavigation().moveTo(this.summoner, cfg().summonFollowSpeed);
        }
    }

    /** Yank the summon next to its summoner, trying a few random free spots around it. */
    private void pullToSummoner() {
        if (this.summoner == null) return;
        Level level = this.mob.level();
        for (int attempt = 0; attempt < 8; attempt++) {
            // The offsets range from -2 to 2, so spots fall within a 5x5 square around the
            // summoner's block.
            int dx = this.mob.getRandom().nextInt(5) - 2;
            int dz = this.mob.getRandom().nextInt(5) - 2;
            BlockPos pos = this.summoner.blockPosition().offset(dx, 0, dz);
            // Two replaceable blocks are needed for the feet and head. After eight failed tries,
            // nothing happens until the next repath.
            if (level.getBlockState(pos).canBeReplaced() && level.getBlockState(pos.above()).canBeReplaced()) {
                this.mob.getNavigation().stop();
                this.mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                        this.mob.getYRot(), this.mob.getXRot());
                return;
            }
        }
    }
}
