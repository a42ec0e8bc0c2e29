package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;

import org.jetbrains.annotations.Nullable;

/**
 * Queries over {@link SummonedEntity} — ownership, ownership-aware
 * friendliness, orders, and aggro. Every query accepts entities that are
 * not (or are no longer) summons and treats them as plain entities, so
 * callers never need type checks of their own.
 */
public final class Summons {

    private Summons() {}

    /** {@code entity} as a summon, or {@code null} if it is not one. */
    @Nullable
    public static SummonedEntity asSummon(@Nullable Entity entity) {
        // An entity implementing the interface still counts only while its summon flag is set, so
        // a creature that stops being a summon drops out of every query here.
        return entity instanceof SummonedEntity summon && summon.mo_mana$isSummon() ? summon : null;
    }

    /** Whether {@code entity} is a summon owned by {@code summoner}. */
    public static boolean isSummonOf(@Nullable Entity entity, UUID summoner) {
        SummonedEntity summon = asSummon(entity);
        // The summoner's UUID is the receiver of equals, so a summon with no recorded summoner
        // yields false instead of throwing.
        return summon != null && summoner.equals(summon.mo_mana$getSummonerUuid());
    }

    /**
     * Whether {@code entity} must be left alone when the acting party is
     * {@code source}. True when both are summons of the same summoner, or
     * {@code source} is a summon and {@code entity} is its summoner (unless
     * the config lets summons hurt their summoner).
     */
    public static boolean isFriendly(@Nullable Entity source, @Nullable Entity entity) {
        if (source == null || entity == null) return false;
        // Two summons of one summoner are friendly in both directions, whatever the config says.
        if (shareSummoner(source, entity)) return true;
        SummonedEntity summon = asSummon(source);
        if (summon == null) return false;
        // Only the summon-to-summoner direction is checked; a summoner hitting its own summon is
        // not treated as friendly here.
        boolean isSummoner = summon.mo_mana$getSummonerUuid().equals(entity.getUUID());
        return isSummoner && !MoManaConfig.get().conjuration.summonsCanHurtSummoner;
    }

    /** Whether both entities are summons owned by the very same summoner. */
    public static boolean shareSummoner(@Nullable Entity a, @Nullable Entity b) {
        SummonedEntity summonA = asSummon(a);
        SummonedEntity summonB = asSummon(b);
        return summonA != null && summonB != null
                && summonA.mo_mana$getSummonerUuid().equals(summonB.mo_mana$getSummonerUuid());
    }

    /** The given summon's order; {@link SummonOrder#FOLLOW} for non-summons. */
    public static SummonOrder orderOf(@Nullable Entity entity) {
        SummonedEntity summon = asSummon(entity);
        // Non-summons report FOLLOW, so callers can compare orders without a null check.
        return summon == null ? SummonOrder.FOLLOW : summon.mo_mana$getOrder();
    }

    /**
     * The entity a summon is currently bound to attack: the resolved live
     * focus target for a {@link SummonOrder#FOCUS summon bound on a focus}. A
     * missing, dead or friendly focus target releases the bind and reverts
     * to {@link SummonOrder#FOLLOW FOLLOW}.
     */
    @Nullable
    public static LivingEntity focusTargetOf(Mob mob) {
        SummonedEntity summon = asSummon(mob);
        if (summon == null || summon.mo_mana$getOrder() != SummonOrder.FOCUS) return null;
        UUID id = summon.mo_mana$getFocusTarget();
        // On the client, or with no focus id, this returns null and leaves the order as it is.
        if (id == null || !(mob.level() instanceof ServerLevel level)) return null;
        Entity entity = level.getEntity(id);
        // A focus that turned friendly, for example a sibling summon, is released just like a dead
        // one.
        if (entity instanceof LivingEntity living && living.isAlive() && !isFriendly(mob, living)) return living;
        // The focus is gone: release the bind rather than chase a ghost.
        summon.mo_mana$setOrder(SummonOrder.FOLLOW, null);
        return null;
    }

    /**
     * The spot a {@link SummonOrder#HOLD summon is standing its ground} on,
     * or null if it is free to roam.
     */
    @Nullable
    public static BlockPos holdPosOf(@Nullable Entity entity) {
        SummonedEntity summon = asSummon(entity);
        return summon == null ? null : summon.mo_mana$getHoldPos();
    }

    /**
     * Gives new orders in bulk: every summon of {@code summoner}, or just
     * {@code single} if given. Returns how many summons were ordered.
     */
    public static int order(ServerLevel level, UUID summoner, @Nullable Mob single,
                            SummonOrder order, @Nullable UUID focusTarget) {
        // A single mob given here is still checked against the summoner below, so it cannot order
        // someone else's summon.
        List<Mob> targets = single != null ? List.of(single) : summonsOf(level, summoner);
        int ordered = 0;
        for (Mob mob : targets) {
            SummonedEntity summon = asSummon(mob);
            if (summon == null || !summoner.equals(summon.mo_mana$getSummonerUuid())) continue;
            summon.mo_mana$setOrder(order, focusTarget);
            ordered++;
        }
        return ordered;
    }

    /** The {@code mob}'s summoner, or null if none / unloaded / dead. */
    @Nullable
    public static LivingEntity summonerOf(Mob mob) {
        SummonedEntity summon = asSummon(mob);
        if (summon == null || !(mob.level() instanceof ServerLevel level)) return null;
        Entity entity = level.getEntity(summon.mo_mana$getSummonerUuid());
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * The summon responsible for {@code attacker}/{@code source} hurting
     * someone, if any: the attacker, the direct source, or the owner of a
     * projectile source.
     */
    @Nullable
    public static SummonedEntity responsibleSummon(@Nullable Entity attacker, @Nullable Entity source) {
        SummonedEntity summon = asSummon(attacker);
        if (summon != null) return summon;
        summon = asSummon(source);
        if (summon != null) return summon;
        if (source instanceof Projectile projectile) return asSummon(projectile.getOwner());
        return null;
    }

    /** All summons currently loaded for a summoner, in the given dimension. */
    public static List<Mob> summonsOf(ServerLevel level, UUID summoner) {
        List<Mob> result = new ArrayList<>();
        // This is a full scan of every loaded entity in the dimension, so the cost grows with the
        // entity count, not the summon count.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Mob mob && isSummonOf(mob, summoner)) {
                result.add(mob);
            }
        }
        return result;
    }

    /**
     * Dismisses the summons of {@code summoner} with the least time left
     * beyond the configured cap. Called at the end of a summoning volley.
     */
    public static void enforceLimit(ServerLevel level, UUID summoner) {
        // A configured cap of zero or less is raised to one, so a volley always leaves at least
        // one summon.
        int limit = Math.max(1, MoManaConfig.get().conjuration.maxSummonsPerPlayer);
        List<Mob> summons = summonsOf(level, summoner);
        // Summons in unloaded chunks or other dimensions are not counted against the cap.
        if (summons.size() <= limit) return;

        // Keep the ones with the most time left.
        summons.sort(Comparator.comparingInt(mob -> ((SummonedEntity) mob).mo_mana$getRemainingTicks()));
        for (int i = 0; i < summons.size() - limit; i++) {
            ((SummonedEntity) summons.get(i)).mo_mana$dismiss();
        }
    }
}
