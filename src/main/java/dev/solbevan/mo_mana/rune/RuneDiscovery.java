package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/** Gives runes to players, from a command, starting-rune seeding or a discovery. */
public final class RuneDiscovery {

    /**
     * COMMAND and DISCOVERED are treated alike here; only STARTING suppresses the title, chat and
     * capacity messages.
     */
    public enum Source { COMMAND, STARTING, DISCOVERED }

    private RuneDiscovery() {
    }

    /**
     * Teaches {@code rune} to {@code player}. Returns true if it was newly learnt;
     * false if they already knew it.
     */
    public static boolean learn(ServerPlayer player, RuneDefinition rune, Source source) {
        // A false return leaves everything untouched: no sync, no announcement and no capacity
        // message for a rune already known.
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        if (!knowledge.unlockRune(rune)) {
            return false;
        }
        // unlockRune already set the flag; setting it again keeps the tick flush from skipping
        // this change.
        knowledge.markDirty();
        // Sent immediately rather than waiting for the next server tick, so the client knows the
        // rune before the title appears.
        MoManaNetworking.syncRuneKnowledge(player);
        announce(player, rune, source);
        grantSkin(player, source);
        return true;
    }

    /**
     * When {@code capacityPerRune > 0}, marks the tattoo state for resync and tells the player about the
     * capacity earned (unless it is a starting rune or announcements are off).
     */
    private static void grantSkin(ServerPlayer player, Source source) {
        // Zero or negative disables the capacity grant entirely, including its chat line.
        int places = MoManaConfig.get().tattoos.capacityPerRune;
        if (places <= 0) {
            return;
        }
        Tattoos.of(player).markDirty(); // resync the tattoo state
        // The capacity line uses the same announce switch as the title, so turning announcements
        // off silences both.
        if (source != Source.STARTING && MoManaConfig.get().progression.announceDiscoveries) {
            player.displayClientMessage(Component.translatable("message.mo_mana.tattoo_capacity_earned", places)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    /** The revelation moment: title, subtitle, chat message and chime. */
    public static void announce(ServerPlayer player, RuneDefinition rune, Source source) {
        if (!MoManaConfig.get().progression.announceDiscoveries || source == Source.STARTING) {
            return;
        }
        // Timings are in ticks: 10 fade-in, 50 hold, 20 fade-out, so the title shows for about 4
        // seconds.
        player.connection.sendPacket(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        player.connection.sendPacket(new ClientboundSetTitleTextPacket(
                rune.displayName().copy().withStyle(style -> style.withColor(rune.color()))));
        player.connection.sendPacket(new ClientboundSetSubtitleTextPacket(
                Component.translatable("message.mo_mana.rune_understood").withStyle(ChatFormatting.GRAY)));
        player.displayClientMessage(Component.translatable("message.mo_mana.rune_learned",
                rune.displayName().copy().withStyle(style -> style.withColor(rune.color()))).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        // Volume 0.9 and pitch 1.2; only this player hears it.
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.9F, 1.2F);
    }
}
