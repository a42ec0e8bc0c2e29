package dev.solbevan.mo_mana.rune;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.solbevan.mo_mana.MoMana;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The registry of all rune patterns the rune system can recognise.
 */
public final class RunePatternRegistry {

    /**
     * Which recognition pool a pattern belongs to, decided by the prefix of its resource path.
     */
    public enum Pool {
        MANIPULATION("manipulation/"),
        FORM("form/"),
        ORDER("order/"),
        COMMAND("command/");

        private final String prefix;

        Pool(String prefix) {
            this.prefix = prefix;
        }

        public String prefix() {
            return this.prefix;
        }
    }

    private static final Map<ResourceLocation, RunePattern> ENTRIES = new LinkedHashMap<>();

    private RunePatternRegistry() {
    }

    /** Registers a rune pattern, keyed by its id, replacing any earlier one. Returns it so registration reads
     * as a single statement. */
    public static RunePattern register(RunePattern pattern) {
        // The last registration wins; LinkedHashMap keeps the first insertion position even when a
        // value is replaced.
        ENTRIES.put(pattern.id(), pattern);
        return pattern;
    }

    /** The rune pattern registered under {@code id}, or {@code null} if none. */
    @Nullable
    public static RunePattern get(ResourceLocation id) {
        return ENTRIES.get(id);
    }

    /** Every registered rune pattern, in registration order. */
    public static Collection<RunePattern> all() {
        return Collections.unmodifiableCollection(ENTRIES.values());
    }

    /**
     * The given pool's patterns in registration order, derived from what is actually registered.
     */
    public static List<RunePattern> pool(Pool pool) {
        List<RunePattern> result = new ArrayList<>();
        for (Map.Entry<ResourceLocation, RunePattern> entry : ENTRIES.entrySet()) {
            // Pool membership comes from the mo_mana namespace and the resource path prefix only.
            if (entry.getKey().getNamespace().equals(MoMana.MOD_ID)
                    && entry.getKey().getPath().startsWith(pool.prefix())) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Registers all baked-in rune patterns. Each {@link RuneDefinition}'s pattern is registered afterwards and
     * replaces any pattern already registered under the same id.
     */
    public static void registerBuiltins() {
        // Order matters: a later register call with the same id replaces an earlier one.
        FormRunePatterns.register();
        OrderRunePatterns.register();
        CommandRunePatterns.register();
        // Rune definitions register last, so one id resolves to the definition's shape.
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            // Must run after the rune definition registry is filled, otherwise nothing is
            // registered here.
            register(rune.pattern());
        }
    }

    /**
     * Loads a rune pattern from a JSON object whose {@code points} list holds {@code [x, y]} pairs, registered
     * under {@code runeId}.
     */
    public static RunePattern loadFromJson(ResourceLocation runeId, Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        JsonArray array = root.getAsJsonArray("points");
        List<RunePoint> points = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            // Each entry must be an array of at least two numbers; extra values are ignored, and
            // bad shapes throw from Gson.
            JsonArray pair = element.getAsJsonArray();
            points.add(new RunePoint(pair.get(0).getAsDouble(), pair.get(1).getAsDouble()));
        }
        // Checked before canonicalising, matching the two-pair minimum of the coordinate builder.
        if (points.size() < 2) {
            throw new IllegalArgumentException("Rune " + runeId + " needs at least two points");
        }
        return register(RunePattern.of(runeId, points));
    }
}
