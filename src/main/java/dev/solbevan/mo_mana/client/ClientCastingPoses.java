/*
 * Stores the casting poses the server sends, keyed by player id. accept decodes the stage and tier
 * ordinals, then stores the pose if it is visible and removes any stored pose if it is not, so the
 * map holds only visible poses. The concurrent map lets reads run alongside updates.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replicated casting poses keyed by player id; invisible poses are removed.
 */
public final class ClientCastingPoses {
    private static final Map<Integer, CastingPose> POSES = new ConcurrentHashMap<>();

    private ClientCastingPoses() {}

    public static void accept(CastingPoseS2CPayload payload) {
        var stages = CastStage.values();
        var tiers = ManipulationTier.values();
        var pose = new CastingPose(
                stages[Math.max(0, Math.min(payload.stage(), stages.length - 1))],
                payload.holding(),
                payload.rune(),
                tiers[Math.max(0, Math.min(payload.tier(), tiers.length - 1))],
                payload.seed());
        if (pose.visible()) {
            POSES.put(payload.playerId(), pose);
        } else {
            POSES.remove(payload.playerId());
        }
    }

    public static Map<Integer, CastingPose> all() {
        // Returns the live map, so callers see later accepts and clears.
        return POSES;
    }

    public static void clear() {
        POSES.clear();
    }
}
