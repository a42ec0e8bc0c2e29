package dev.solbevan.mo_mana.mana;

import dev.architectury.registry.registries.DeferredRegister;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.jetbrains.annotations.Nullable;

/**
 * Mana-pool attributes plus one spell-power attribute per magic family.
 *
 * <p>Defaults for the pool attributes come from {@link MoManaConfig.Mana}; every attribute is
 * registered as syncable and exposed as a {@link Holder}.
 */
public final class ManaAttributes {
    /**
     * All attributes in this class are queued on this register; nothing reaches the game registry
     * until ATTRIBUTES.register() runs at the end of the static block.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(MoMana.MOD_ID, Registries.ATTRIBUTE);

    /**
     * Maximum mana pool before attribute-modifier contributions.
     */
    public static final Holder<Attribute> MAX_MANA = register(
            "max_mana",
            new RangedAttribute("attribute.name.mo_mana.max_mana",
                    MoManaConfig.get().mana.defaultMaxMana, 1.0, 100000.0));

    /**
     * Mana restored per second before attribute-modifier contributions.
     */
    public static final Holder<Attribute> MANA_REGEN = register(
            "mana_regen",
            new RangedAttribute("attribute.name.mo_mana.mana_regen",
                    MoManaConfig.get().mana.defaultManaRegenPerSecond, 0.0, 10000.0));

    /**
     * Maximum debt a player may carry.
     */
    public static final Holder<Attribute> MAX_MANA_DEBT = register(
            "max_mana_debt",
            new RangedAttribute("attribute.name.mo_mana.max_mana_debt",
                    MoManaConfig.get().mana.defaultMaxManaDebt, 0.0, 100000.0));

    /**
     * Mana efficiency of casting, in the range {@code [0.01, 100]}.
     */
    public static final Holder<Attribute> MANA_EFFICIENCY = register(
            "mana_efficiency",
            new RangedAttribute("attribute.name.mo_mana.mana_efficiency",
                    MoManaConfig.get().mana.defaultManaEfficiency, 0.01, 100.0));

    /**
     * Resistance against spell catastrophes, in the range {@code [0, 1]}.
     */
    public static final Holder<Attribute> CATASTROPHE_RESISTANCE = register(
            "catastrophe_resistance",
            new RangedAttribute("attribute.name.mo_mana.catastrophe_resistance",
                    MoManaConfig.get().mana.defaultCatastropheResistance, 0.0, 1.0));

    // family path ("ignite" ...) -> power attribute. LinkedHashMap so the order is deterministic.
    private static final Map<String, Holder<Attribute>> SPELL_POWER = new LinkedHashMap<>();

    static {
        // Each family yields an id "<family>_power" and a translation key
        // "attribute.name.mo_mana.<family>_power", e.g. "ignite" gives "ignite_power".
        for (String family : List.of("ignite", "extract", "destabilize", "liquefy", "condense", "mobilize", "project")) {
            // Every family starts at the same configured reference spell power, bounded to [0,
            // 10000].
            SPELL_POWER.put(family, register(family + "_power",
                    new RangedAttribute("attribute.name.mo_mana." + family + "_power",
                            MoManaConfig.get().magnitude.referenceSpellPower, 0.0, 10000.0)));
        }
        // Registers every entry queued above.
        ATTRIBUTES.register();
    }

    /**
     * The spell-power attribute for a magic family, or {@code null} if the manipulation maps to no
     * family id.
     */
    @Nullable
    public static Holder<Attribute> spellPower(ManaManipulation manipulation) {
        // Only the path of the manipulation id is used, so ids that share a path but differ in
        // namespace resolve to the same attribute.
        return SPELL_POWER.get(manipulation.id().getPath());
    }

    /**
     * The spell-power attribute for a magic family id path (ignite, extract, destabilize, liquefy,
     * condense, mobilize, project), or {@code null} if unknown.
     */
    @Nullable
    public static Holder<Attribute> spellPower(String familyPath) {
        return SPELL_POWER.get(familyPath);
    }

    /**
     * Values come back in the insertion order of the family list above, since the map is a
     * LinkedHashMap.
     */
    public static Collection<Holder<Attribute>> spellPowerAttributes() {
        return SPELL_POWER.values();
    }

    private ManaAttributes() {
    }

    private static Holder<Attribute> register(String name, Attribute attribute) {
        // Marking the attribute syncable keeps its value mirrored to the client as well as held on
        // the server.
        final Attribute tracked = attribute.setSyncable(true);
        // The supplier hands back the same instance on every call, so the registry and the
        // returned holder refer to the one attribute built here.
        return ATTRIBUTES.register(MoMana.id(name), () -> tracked);
    }

    /**
     * Touches the class so the static registrations enqueue.
     */
    public static void register() {
        // The body does no work; calling it forces class initialisation, which runs the static
        // registrations before this line.
        MoMana.LOGGER.debug("Registered mana attributes.");
    }
}
