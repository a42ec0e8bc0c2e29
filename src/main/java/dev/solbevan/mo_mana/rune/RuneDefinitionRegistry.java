package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Every rune, by id and by drawing.
 */
public final class RuneDefinitionRegistry {

    /**
     * LinkedHashMap keeps registration order for all(), family() and forManipulation().
     */
    private static final Map<ResourceLocation, RuneDefinition> BY_ID = new LinkedHashMap<>();
    private static final Map<ResourceLocation, RuneDefinition> BY_PATTERN = new LinkedHashMap<>();

    private RuneDefinitionRegistry() {
    }

    /**
     * Registers a rune, and its drawing with it — no second call to forget.
     *
     * <p>Throws on a duplicate id or drawing, so one rune can never silently shadow
     * another at cast time.
     *
     * @throws IllegalStateException if another rune already uses this id or drawing
     */
    public static RuneDefinition register(RuneDefinition rune) {
        // putIfAbsent leaves the first rune in place. The throw happens before any other map is
        // touched.
        if (BY_ID.putIfAbsent(rune.id(), rune) != null) {
            throw new IllegalStateException("Duplicate rune: " + rune.id());
        }
        // A pattern clash throws after BY_ID already holds the rune, so that entry is left behind.
        if (BY_PATTERN.putIfAbsent(rune.pattern().id(), rune) != null) {
            throw new IllegalStateException("Duplicate rune pattern: " + rune.pattern().id());
        }
        // Registered into the pattern registry only after both uniqueness checks pass.
        RunePatternRegistry.register(rune.pattern());
        return rune;
    }

    public static @Nullable RuneDefinition get(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /** The rune drawn by this pattern, or null. */
    public static @Nullable RuneDefinition byPattern(ResourceLocation patternId) {
        return BY_PATTERN.get(patternId);
    }

    public static Collection<RuneDefinition> all() {
        // This is a read-only live view, not a copy, so later registrations show up in it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    /**
     * Every rune of one manipulation, in registration order.
     */
    public static List<RuneDefinition> family(ManaManipulation manipulation) {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : BY_ID.values()) {
            // Identity comparison: a manipulation must be the same instance to match.
            if (rune.manipulation() == manipulation) {
                result.add(rune);
            }
        }
        return result;
    }

    /**
     * The first rune registered for a given manipulation, or null.
     */
    public static @Nullable RuneDefinition forManipulation(ManaManipulation manipulation) {
        for (RuneDefinition rune : BY_ID.values()) {
            if (rune.manipulation() == manipulation) {
                return rune;
            }
        }
        return null;
    }
}
