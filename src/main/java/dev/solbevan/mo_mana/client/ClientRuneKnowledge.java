/*
 * Keeps the rune ids the server last reported as known and as bound, plus a recast flag, and
 * answers the client's rune queries from them. update overwrites all three from one payload, and
 * clear empties them. The list queries walk RuneDefinitionRegistry.all() and filter with knows,
 * isBound or canUse, so their results follow registry order. Creative mode and the knowAllRunes
 * setting can override the stored sets.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side mirror of the rune state the server last sent; every query reads these sets (and the
 * synced knowAllRunes setting), so they go empty until the next sync.
 */
public final class ClientRuneKnowledge {

    /**
     * Ids that are missing from the registry stay in these sets but never show up in any returned
     * list, because every list method iterates the registry rather than these sets.
     */
    private static final Set<ResourceLocation> KNOWN = new LinkedHashSet<>();
    private static final Set<ResourceLocation> BOUND = new LinkedHashSet<>();
    private static boolean recast;

    private ClientRuneKnowledge() {}

    /**
     * The payload replaces the old state rather than merging with it, so an id left out of the
     * payload is forgotten. A payload with an empty bound list unbinds every rune.
     */
    public static void update(RuneKnowledgeS2CPayload payload) {
        KNOWN.clear();
        KNOWN.addAll(payload.known());
        BOUND.clear();
        BOUND.addAll(payload.bound());
        recast = payload.recast();
    }

    public static void clear() {
        KNOWN.clear();
        BOUND.clear();
        recast = false;
    }

    public static boolean knowsRecast() {
        return recast;
    }

    /** Creative players can always recast. */
    public static boolean canRecast() {
        return isCreative() || knowsRecast();
    }

    private static boolean isCreative() {
        var player = Minecraft.getInstance().player;
        return player != null && player.isCreative();
    }

    public static boolean isBound(RuneDefinition rune) {
        return BOUND.contains(rune.id());
    }

    /** Whether {@code rune} can currently be used: known and not bound, or any rune in creative. */
    public static boolean canUse(RuneDefinition rune) {
        // Creative is checked first. Outside creative, a rune that is known but bound is not
        // usable; for example, a known rune whose id is in BOUND gives false.
        return isCreative() || (knows(rune) && !isBound(rune));
    }

    public static List<RuneDefinition> usable() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (canUse(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    /** Runes that are currently bound. */
    public static List<RuneDefinition> bound() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (isBound(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    public static boolean knowsEveryRune() {
        // Counts are compared, not ids. known() only adds registry entries, so its size can never
        // exceed the registry size, and >= here acts as equality. With knowAllRunes on, or with an
        // empty registry (0 >= 0), the result is true.
        return known().size() >= RuneDefinitionRegistry.all().size();
    }

    public static boolean knows(RuneDefinition rune) {
        // The config flag is read on every call, so a new config sent by the server takes effect
        // without a new rune sync. The KNOWN set only matters while the flag is off.
        return MoManaConfig.get().progression.knowAllRunes || KNOWN.contains(rune.id());
    }

    public static List<RuneDefinition> known() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (knows(rune)) {
                result.add(rune);
            }
        }
        return result;
    }
}
