package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The store of bespoke, hand-crafted spells, keyed by the exact rune + form pairing.
 */
public final class SpellBehaviourRegistry {
    /**
     * The registry key: the rune id and the form id.
     */
    private record Key(ResourceLocation rune, ResourceLocation form) {
    }

    /**
     * A plain HashMap: registration is expected to happen only once, at initialisation.
     */
    private static final Map<Key, SpellBehaviour> ENTRIES = new HashMap<>();

    private SpellBehaviourRegistry() {
    }

    /**
     * Registers a bespoke spell behaviour. Re-registering a pairing replaces it.
     */
    public static void register(RuneDefinition rune, SpellForm form, SpellBehaviour behaviour) {
        // The key is by id, so separate instances with equal ids refer to the same entry.
        ENTRIES.put(new Key(rune.id(), form.id()), behaviour);
    }

    /**
     * The bespoke behaviour for the pairing, or {@code null} when there is none.
     */
    @Nullable
    public static SpellBehaviour get(RuneDefinition rune, SpellForm form) {
        return ENTRIES.get(new Key(rune.id(), form.id()));
    }

    /**
     * Whether the pairing has a hand-crafted spell behind it.
     */
    public static boolean hasSignature(RuneDefinition rune, SpellForm form) {
        return get(rune, form) != null;
    }

    /**
     * Casts the context's composition bespoke if it has one, reporting whether it did.
     *
     * <p>
     * Returns {@code false} when no behaviour is registered or the behaviour returned {@code false}.
     */
    public static boolean tryCast(SpellContext context) {
        SpellBehaviour behaviour = get(context.rune(), context.composition().form());
        // A registered behaviour that declines the cast gives the same false as having no
        // behaviour at all.
        return behaviour != null && behaviour.cast(context);
    }

    /**
     * How many bespoke spells are registered.
     */
    public static int size() {
        return ENTRIES.size();
    }
}
