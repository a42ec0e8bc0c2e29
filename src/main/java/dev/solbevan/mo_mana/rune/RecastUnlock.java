package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/**
 * Gates the recast rune behind a configured advancement.
 */
public final class RecastUnlock {

    private RecastUnlock() {
    }

    /** The advancement gating the recast rune, or {@code null} when none is configured. */
    @Nullable
    public static ResourceLocation advancementId() {
        String configured = MoManaConfig.get().progression.recastAdvancement;
        // A blank or missing setting means no advancement gates the rune, not that the rune is
        // locked forever.
        if (configured == null || configured.isBlank()) {
            return null;
        }
        // A malformed id also yields null, so it is treated the same as an unset one.
        return ResourceLocation.tryParse(configured);
    }

    /**
     * Whether {@code player} may re-cast: always when the config grants all runes or names no
     * advancement, otherwise only once the configured advancement is done.
     */
    public static boolean isUnlocked(ServerPlayer player) {
        // Either config flag unlocks the rune without checking any advancement.
        if (MoManaConfig.get().progression.knowAllRunes || MoManaConfig.get().progression.startWithAllRunes) {
            return true;
        }
        ResourceLocation id = advancementId();
        // With no gate configured, nothing locks the rune.
        if (id == null) {
            return true;
        }
        // An id that names no loaded advancement keeps the rune locked.
        AdvancementHolder advancement = player.server.getAdvancements().get(id);
        return advancement != null
                && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    /**
     * Syncs rune knowledge and announces the recast rune when {@code advancement} is
     * the one gating it and the player has unlocked it.
     */
    public static void onCompleted(ServerPlayer player, AdvancementHolder advancement) {
        ResourceLocation id = advancementId();
        // isUnlocked is re-checked so that nothing is announced when the config stops the unlock
        // from taking effect.
        if (id == null || !id.equals(advancement.id()) || !isUnlocked(player)) {
            return;
        }
        // The client is synced before the announcement so its rune list already matches what it is
        // being told.
        MoManaNetworking.syncRuneKnowledge(player);
        announce(player);
    }

    private static void announce(ServerPlayer player) {
        if (!MoManaConfig.get().progression.announceDiscoveries) {
            return;
        }
        Component name = Component.translatable("rune.mo_mana.recast").withStyle(ChatFormatting.GOLD);
        // Title timings are in ticks: fade in 10, stay 50, fade out 20.
        player.connection.sendPacket(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        player.connection.sendPacket(new ClientboundSetTitleTextPacket(name));
        player.connection.sendPacket(new ClientboundSetSubtitleTextPacket(
                Component.translatable("message.mo_mana.recast_understood").withStyle(ChatFormatting.GRAY)));
        player.displayClientMessage(Component.translatable("message.mo_mana.rune_learned", name)
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.9f, 1.2f);
    }
}
