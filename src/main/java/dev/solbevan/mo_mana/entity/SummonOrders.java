package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Applies one summon command to the caster's live summons on the server.
 *
 * <p>Only summons owned by the sending player accept an order. Recall moves any summon beyond
 * {@link #RECALL_TELEPORT_DISTANCE} to the caster. FOCUS checks on the server that the target is a
 * live living entity that is neither the player nor one of their summons.</p>
 */
public final class SummonOrders {

    /** Summons farther than this are teleported to the caster on recall. */
    private static final double RECALL_TELEPORT_DISTANCE = 24.0D;

    private SummonOrders() {
    }

    /**
     * Handles one command request; an unknown command id is ignored.
     *
     * @param allSummons true: give the command to every own summon; false: only to {@code summonId}.
     * @param targetId   the designated FOCUS target; ignored by the other commands.
     */
    public static void handle(ServerPlayer player, int summonId, int commandId, int targetId, boolean allSummons) {
        SummonCommand command = SummonCommand.byId(commandId);
        // An unknown command, or a player outside a server level, ends the request with no
        // feedback.
        if (command == null || !(player.level() instanceof ServerLevel world)) {
            return;
        }
        UUID owner = player.getUUID();
        Mob only = null;
        if (!allSummons) {
            // A single-summon request must name a Mob owned by this player; anything else is
            // rejected as not theirs.
            if (!(world.getEntity(summonId) instanceof Mob unit) || !Summons.isSummonOf(unit, owner)) {
                reject(player, "message.mo_mana.order.not_yours");
                return;
            }
            only = unit;
        }

        UUID focusUuid = null;
        if (command.needsTarget()) {
            Entity picked = world.getEntity(targetId);
            if (!(picked instanceof LivingEntity living) || !living.isAlive()
                    || living == player || Summons.isSummonOf(living, owner)) {
                reject(player, "message.mo_mana.order.bad_focus");
                return;
            }
            focusUuid = living.getUUID();
        }

        // This returns how many summons accepted the order; zero means the player has none to
        // command.
        int given = Summons.order(world, owner, only, command.order(), focusUuid);
        if (given == 0) {
            reject(player, "message.mo_mana.order.no_summons");
            return;
        }
        if (command == SummonCommand.RECALL) {
            // Recall teleports only after the order is set, and only the summons chosen for this
            // request.
            recall(player, only != null ? List.of(only) : Summons.summonsOf(world, owner));
        }
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5F,
                command == SummonCommand.RECALL ? 1.4F : 1.0F);
        player.displayClientMessage(Component.translatable(
                        "message.mo_mana.order.given", command.displayName(), given)
                .withStyle(ChatFormatting.AQUA), true);
    }

    /** Teleport summons that are far away next to the caster. */
    private static void recall(ServerPlayer player, List<Mob> minions) {
        for (Mob mob : minions) {
            // Summons within 24 blocks, compared as squared distance 576, walk back instead of
            // being teleported.
            if (mob.distanceToSqr(player) <= RECALL_TELEPORT_DISTANCE * RECALL_TELEPORT_DISTANCE) {
                continue;
            }
            Vec3 at = player.position();
            // Navigation is stopped first so an old path does not pull the mob back after the
            // move.
            mob.getNavigation().stop();
            mob.moveTo(at.x, at.y, at.z, mob.getYRot(), mob.getXRot());
        }
    }

    private static void reject(ServerPlayer player, String messageKey) {
        player.displayClientMessage(Component.translatable(messageKey).withStyle(ChatFormatting.RED), true);
    }

    /** Warns about any command without a rune id. */
    public static void validateRunes() {
        for (SummonCommand command : SummonCommand.values()) {
            // runeId builds a new id on every call and so is never null in this code; the warning
            // is defensive.
            if (command.runeId() == null) {
                MoMana.LOGGER.warn("Order command {} has no rune id.", command);
            }
        }
    }
}
