package dev.solbevan.mo_mana.form;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The open set of spell deliveries, kept in registration order.
 */
public final class SpellFormRegistry {

    /**
     * LinkedHashMap keeps registration order for all(). It is a plain, unsynchronized map, so
     * registration should finish before concurrent reads.
     */
    private static final Map<ResourceLocation, SpellForm> ENTRIES = new LinkedHashMap<>();

    private SpellFormRegistry() {}

    /** Registers a form; ids must be unique. Returns the form for static-field convenience. */
    public static <T extends SpellForm> T register(T form) {
        // putIfAbsent keeps the first form registered; a clash fails loudly instead of silently
        // replacing it.
        if (ENTRIES.putIfAbsent(form.id(), form) != null) {
            throw new IllegalStateException("Duplicate spell form: " + form.id());
        }
        return form;
    }

    @Nullable
    public static SpellForm get(ResourceLocation id) {
        return ENTRIES.get(id);
    }

    public static boolean contains(ResourceLocation id) {
        return ENTRIES.containsKey(id);
    }

    public static Collection<SpellForm> all() {
        // This is a read-only live view, so it reflects later registrations.
        return Collections.unmodifiableCollection(ENTRIES.values());
    }
}
