/*
 * Turns completed advancements into rune discoveries, using the config's rune-to-advancement
 * table; defaults() supplies seven vanilla advancements for that table. Two paths end in
 * RuneDiscovery.learn. onCompleted handles one advancement as it finishes, finding its rune
 * through runeFor. grantEarned, hooked to player join by registerLifecycleHooks, walks the whole
 * table to catch advancements finished earlier. Both do nothing while unlockRunesFromAdvancements
 * is off, and both resolve rune names through RuneDefinitions.migrateLegacy, so old per-tier names
 * still resolve to their family's rune.
 */
package dev.solbevan.mo_mana.rune;

import dev.architectury.event.events.common.PlayerEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Turns advancement completion into rune discovery, using the configured
 * rune -> advancement mapping.
 */
public final class RuneAdvancements {

    private RuneAdvancements() {
    }

    /** Rune id -> advancement id, built in so a fresh world discovers runes. */
    public static Map<String, String> defaults() {
        // Keys are bare rune paths, which MoMana.id later places in the mod namespace;
        // LinkedHashMap keeps the listed order when the map is iterated.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("condense",     "minecraft:story/mine_stone");
        map.put("ignite",       "minecraft:story/lava_bucket");
        map.put("liquefy",      "minecraft:husbandry/tactical_fishing");
        map.put("project",      "minecraft:story/enchant_item");
        map.put("extract",      "minecraft:adventure/walk_on_powder_snow_with_leather_boots");
        map.put("mobilize",     "minecraft:adventure/who_needs_rockets");
        map.put("destabilize",  "minecraft:adventure/very_very_frightening");
        return map;
    }

    /** Runs {@link #grantEarned} whenever a player joins. */
    public static void registerLifecycleHooks() {
        PlayerEvent.PLAYER_JOIN.register(RuneAdvancements::grantEarned);
    }

    /** The discovery rune bound to {@code advancementId}, or null. */
    @Nullable
    public static RuneDefinition runeFor(ResourceLocation advancementId) {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        if (!cfg.unlockRunesFromAdvancements) {
            return null;
        }
        // This is a linear scan where the first entry whose value parses and equals the id wins,
        // so if two runes name the same advancement, only the first in iteration order is returned
        // here. Values that fail to parse give null and are skipped.
        for (var entry : cfg.runeAdvancements.entrySet()) {
            ResourceLocation configured = ResourceLocation.tryParse(entry.getValue());
            if (configured != null && configured.equals(advancementId)) {
                ResourceLocation runeId = MoMana.id(entry.getKey());
                RuneDefinition rune = RuneDefinitions.migrateLegacy(runeId);
                if (rune == null) {
                    // The warning is logged but the null is still returned, so an unknown rune
                    // name grants nothing.
                    MoMana.LOGGER.warn("progression.runeAdvancements names unknown rune '{}'.",
                            entry.getKey());
                }
                return rune;
            }
        }
        return null;
    }

    /** Grants the bound rune when {@code advancement} is its trigger. */
    public static void onCompleted(ServerPlayer player, AdvancementHolder advancement) {
        RuneDefinition rune = runeFor(advancement.id());
        if (rune != null) {
            RuneDiscovery.learn(player, rune, RuneDiscovery.Source.DISCOVERED);
        }
    }

    /**
     * Learns every rune whose configured advancement the player has already completed.
     */
    public static void grantEarned(ServerPlayer player) {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        if (!cfg.unlockRunesFromAdvancements) {
            return;
        }
        ServerAdvancementManager loader = player.server.getAdvancements();
        // Unlike runeFor, this loop does not stop at the first match: every rune whose advancement
        // is done gets learned, including several bound to one advancement.
        for (var entry : cfg.runeAdvancements.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getValue());
            if (id == null) {
                continue;
            }
            // An id that parses but names no loaded advancement gives null and is skipped.
            AdvancementHolder advancement = loader.get(id);
            if (advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone()) {
                // Unknown rune names are skipped here without a warning; runeFor is the path that
                // logs them.
                RuneDefinition rune = RuneDefinitions.migrateLegacy(MoMana.id(entry.getKey()));
                if (rune != null) {
                    RuneDiscovery.learn(player, rune, RuneDiscovery.Source.DISCOVERED);
                }
            }
        }
    }
}
