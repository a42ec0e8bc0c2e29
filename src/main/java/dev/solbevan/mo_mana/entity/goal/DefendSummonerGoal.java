package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.Summons;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Summons defend and assist their summoner.
 *
 * <p>Target goal that attacks a focus target when ordered to, otherwise
 * reacts when the summoner was recently hurt (retaliate) or recently hurt
 * something (assist) — the summoner's own record names the target directly.
 * Recency is judged against the summoner's tick timestamps.
 */
public class DefendSummonerGoal extends Goal {

    /** A summoner's hurt/hurt-target record this fresh (in ticks) will set the summon on alert. */
    private static final int RELEVANCE_WINDOW = 100;

    private final Mob mob;
    @Nullable
    private LivingEntity candidate;

    public DefendSummonerGoal(Mob mob) {
        this.mob = mob;
        // TARGET only, so this runs alongside movement goals such as following.
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity summoner = Summons.summonerOf(this.mob);
        if (summoner == null) {
            return false;
        }
        MoManaConfig.Conjuration cfg = MoManaConfig.get().conjuration;
        // The hurt timestamps are recorded in the summoner's own tick count.
        int now = summoner.tickCount;

        SummonOrder order = Summons.orderOf(this.mob);

        // A focus bind: only the named target is worth chasing.
        if (order == SummonOrder.FOCUS) {
            // A focus order stops both retaliate and assist; if the focus fails validation, the
            // goal does not run.
            this.candidate = this.validate(summoner, Summons.focusTargetOf(this.mob));
            return this.candidate != null;
        }

        // Hurting the summoner is answered even under a hold order.
        if (cfg.summonsDefendSummoner && isRecent(summoner.getLastHurtByMobTimestamp(), now)) {
            this.candidate = validate(summoner, summoner.getLastHurtByMob());
            if (this.candidate != null) {
                return true;
            }
        }
        if (order == SummonOrder.HOLD) {
            return false;
        }
        if (cfg.summonsAssistSummoner && isRecent(summoner.getLastHurtMobTimestamp(), now)) {
            this.candidate = validate(summoner, summoner.getLastHurtMob());
            return this.candidate != null;
        }
        return false;
    }

    private static boolean isRecent(int eventTime, int now) {
        // A timestamp of 0 means the event never happened, so it is never counted as recent.
        return eventTime > 0 && now - eventTime < RELEVANCE_WINDOW;
    }

    @Nullable
    private LivingEntity validate(LivingEntity summoner, @Nullable LivingEntity target) {
        if (target == null || target == this.mob || target == summoner || !target.isAlive()) {
            return null;
        }
        // Spectator and creative players cannot usefully be attacked, so targeting them would only
        // stall the goal.
        if (target instanceof Player player && (player.isSpectator() || player.isCreative())) {
            return null;
        }
        // Never turn on another summon of the same summoner.
        if (Summons.shareSummoner(this.mob, target) || Summons.isSummonOf(target, summoner.getUUID())) {
            return null;
        }
        return target;
    }

    @Override
    public void start() {
        // The target is committed only here; canUse merely picks the candidate.
        this.mob.setTarget(this.candidate);
        super.start();
    }

    @Override
    public void stop() {
        this.candidate = null;
        this.mob.setTarget(null);
        super.stop();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        // This tests the mob's current target, which other goals may have replaced since start.
        if (target == null || !target.isAlive()) return false;
        LivingEntity summoner = Summons.summonerOf(this.mob);
        return summoner != null
                && target != summoner
                // Never keep fighting a sibling summon.
                && !Summons.shareSummoner(this.mob, target);
    }
}
