/*
 * Lets a player bind or unbind runes they know, once they know at least as many runes as the
 * registry holds. toggle checks the rune id, the unlock and the player's knowledge, then picks
 * bind or unbind from the current bound state. Each of those adds its own refusal check before
 * changing RuneKnowledge, and only a change that RuneKnowledge reports as made reaches announce.
 * Refusals are red action-bar text through reject, except the unbind capacity refusal, which is a
 * detailed chat message.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Binding and unbinding known runes, weighed against tattoo capacity.
 *
 * <h3>Gating</h3>
 * Off until every rune is known.
 */
public final class RuneBinding {

    private RuneBinding() {
    }

    /**
     * Whether binding is available: the player knows at least as many runes as are
     * registered.
     */
    public static boolean unlocked(ServerPlayer player) {
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // This compares sizes, not membership, and uses >=, so the count alone decides the unlock.
        return knowledge.knownRunes().size() >= RuneDefinitionRegistry.all().size();
    }

    /**
     * Toggles one rune between bound and unbound, telling the player when it is refused.
     */
    public static void toggle(ServerPlayer player, ResourceLocation runeId) {
        RuneDefinition rune = RuneDefinitionRegistry.get(runeId);
        // An unregistered id is ignored without telling the player.
        if (rune == null) {
            return;
        }
        if (!unlocked(player)) {
            reject(player, "message.mo_mana.bind_locked");
            return;
        }
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        if (!knowledge.knowsRune(rune)) {
            reject(player, "message.mo_mana.rune_unknown");
            return;
        }
        if (knowledge.isBound(rune)) {
            unbind(player, knowledge, rune);
        } else {
            bind(player, knowledge, rune);
        }
    }

    private static void bind(ServerPlayer player, RuneKnowledge knowledge, RuneDefinition rune) {
        // The last usable rune cannot be bound away
        if (knowledge.usableRunes().size() <= 1) {
            reject(player, "message.mo_mana.bind_last");
            return;
        }
        // If bindRune reports no change, nothing is marked dirty, synced or announced.
        if (!knowledge.bindRune(rune)) {
            return;
        }
        announce(player, knowledge, rune, "message.mo_mana.bind_taken", ChatFormatting.LIGHT_PURPLE,
                SoundEvents.BEACON_DEACTIVATE, 0.8f);
    }

    private static void unbind(ServerPlayer player, RuneKnowledge knowledge, RuneDefinition rune) {
        // Refused when the tattoos in use would not fit the capacity left after unbinding
        TattooData tattoos = Tattoos.of(player);
        // The per-rune cost is clamped at 0, so a negative config value cannot make the check pass
        // more easily. For example, with capacity 12 and cost 4, used 9 is refused (9 > 8) and
        // used 8 is allowed.
        int cost = Math.max(0, MoManaConfig.get().tattoos.capacityPerBoundRune);
        if (tattoos.used() > tattoos.capacity() - cost) {
            player.displayClientMessage(Component.translatable("message.mo_mana.unbind_no_room",
                    rune.displayName(), cost, tattoos.used(), tattoos.capacity())
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        // As with binding, a false result from unbindRune ends the call silently.
        if (!knowledge.unbindRune(rune)) {
            return;
        }
        announce(player, knowledge, rune, "message.mo_mana.unbind_taken", ChatFormatting.AQUA,
                SoundEvents.BEACON_ACTIVATE, 1.0f);
    }

    private static void announce(ServerPlayer player, RuneKnowledge knowledge, RuneDefinition rune,
            String key, ChatFormatting colour, SoundEvent sound, float pitch) {
        // Both data objects are marked dirty and knowledge is synced before any message is sent,
        // so the capacity line below reads the current tattoo data.
        knowledge.markDirty();
        MoManaNetworking.syncRuneKnowledge(player);
        Tattoos.of(player).markDirty();
        TattooData tattoos = Tattoos.of(player);
        player.displayClientMessage(Component.translatable(key, rune.displayName().copy()
                        .withStyle(s -> s.withColor(rune.color())))
                .withStyle(colour), false);
        // The overlay flag true sends this line to the action bar, while the line above, with
        // false, goes to chat.
        player.displayClientMessage(Component.translatable("message.mo_mana.tattoo_capacity",
                tattoos.used(), tattoos.capacity())
                .withStyle(ChatFormatting.DARK_GRAY), true);
        // Binding plays the beacon-deactivate sound at pitch 0.8, and unbinding plays
        // beacon-activate at pitch 1.0.
        player.playNotifySound(sound, SoundSource.PLAYERS, 0.7f, pitch);
    }

    private static void reject(ServerPlayer player, String key) {
        // Refusals use the action bar (overlay true) rather than chat.
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }
}
