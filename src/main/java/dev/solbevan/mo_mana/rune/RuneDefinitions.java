package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The built-in runes, one per manipulation, plus the mapping from the old per-tier
 * rune names.
 */
public final class RuneDefinitions {

    /**
     * Registration happens during class initialisation, in declaration order, which fixes the
     * registry's iteration order.
     */
    public static final RuneDefinition IGNITE      = register("ignite", ManaManipulations.IGNITE, RuneGlyphs.tongues(1, true));
    public static final RuneDefinition EXTRACT     = register("extract",  ManaManipulations.EXTRACT,   RuneGlyphs.tongues(1, false));
    public static final RuneDefinition DESTABILIZE = register("destabilize",  ManaManipulations.DESTABILIZE,   RuneGlyphs.bolt());
    public static final RuneDefinition LIQUEFY     = register("liquefy",     ManaManipulations.LIQUEFY,    RuneGlyphs.current(1, 28));
    public static final RuneDefinition CONDENSE    = register("condense",    ManaManipulations.CONDENSE,    RuneGlyphs.box());
    public static final RuneDefinition MOBILIZE    = register("mobilize",    ManaManipulations.MOBILIZE,     RuneGlyphs.chevron());
    public static final RuneDefinition PROJECT     = register("project",     ManaManipulations.PROJECT,     RuneGlyphs.axes(2));

    /** legacy rune path -> current rune */
    private static final Map<String, RuneDefinition> LEGACY = Map.ofEntries(
            // Each old per-tier name maps to the rune of its family
            Map.entry("fire",      IGNITE),
            Map.entry("blaze",     IGNITE),
            Map.entry("inferno",   IGNITE),
            Map.entry("chill",     EXTRACT),
            Map.entry("freeze",    EXTRACT),
            Map.entry("hypothermia",    EXTRACT),
            Map.entry("spark",     DESTABILIZE),
            Map.entry("lightning", DESTABILIZE),
            Map.entry("storm",     DESTABILIZE),
            Map.entry("water",     LIQUEFY),
            Map.entry("flood",     LIQUEFY),
            Map.entry("deluge",    LIQUEFY),
            Map.entry("earth",     CONDENSE),
            Map.entry("impale",    CONDENSE),
            Map.entry("crush",     CONDENSE),
            Map.entry("breeze",    MOBILIZE),
            Map.entry("tornado",   MOBILIZE),
            Map.entry("maelstrom", MOBILIZE),
            Map.entry("arcane",    PROJECT),
            Map.entry("eldritch",  PROJECT),
            Map.entry("cataclysmic",    PROJECT)
    );

    private RuneDefinitions() {
    }

    private static RuneDefinition register(String path, ManaManipulation manipulation, List<RunePoint> glyph) {
        // Pattern ids live under "manipulation/", apart from the rune ids, so they cannot clash
        // with "command/recast" or form ids.
        RunePattern pattern = RunePattern.of(MoMana.id("manipulation/" + path), glyph);
        return RuneDefinitionRegistry.register(new RuneDefinition(path, manipulation, pattern));
    }

    /**
     * The rune registered under {@code id}, else the rune that replaced a legacy name
     * with the same path, else null.
     */
    public static RuneDefinition migrateLegacy(ResourceLocation id) {
        RuneDefinition current = RuneDefinitionRegistry.get(id);
        if (current != null) {
            return current;
        }
        // Only the path is looked up, so a legacy name under any namespace resolves.
        return LEGACY.get(id.getPath());
    }

    /**
     * The legacy name for a rune at a tier — the key an old config used. New content has no
     * pre-tier spelling; its own id is the only name it ever had, so that is simply handed
     * back.
     */
    public static String legacyTierPath(RuneDefinition rune, ManipulationTier tier) {
        // Switches on the manipulation's path, not the rune's, so any rune of a built-in family
        // gets that family's old names.
        return switch (rune.manipulation().id().getPath()) {
            // Indexed by ordinal, so this assumes exactly three tiers in the order I, II, III. For
            // example, ignite at tier II gives "blaze".
            case "ignite"     -> new String[] {"fire", "blaze", "inferno"}[tier.ordinal()];
            case "extract"      -> new String[] {"chill", "freeze", "hypothermia"}[tier.ordinal()];
            case "destabilize"  -> new String[] {"spark", "lightning", "storm"}[tier.ordinal()];
            case "liquefy"     -> new String[] {"water", "flood", "deluge"}[tier.ordinal()];
            case "condense"    -> new String[] {"earth", "impale", "crush"}[tier.ordinal()];
            case "mobilize"    -> new String[] {"breeze", "tornado", "maelstrom"}[tier.ordinal()];
            case "project"     -> new String[] {"arcane", "eldritch", "cataclysmic"}[tier.ordinal()];
            // Runes with no old names get their own path back at every tier, so the legacy lookup
            // just repeats the first key.
            default              -> new String[] {rune.id().getPath(), rune.id().getPath(), rune.id().getPath()}[tier.ordinal()];
        };
    }

    /** The tier an old per-tier rune name stood for. */
    public static ManipulationTier legacyTier(ResourceLocation id) {
        String path = id.getPath();
        // Names in the middle slot of legacyTierPath are tier II.
        if (List.of("blaze", "freeze", "lightning", "flood", "impale", "tornado", "eldritch").contains(path)) {
            return ManipulationTier.II;
        }
        if (List.of("inferno", "hypothermia", "storm", "deluge", "crush", "maelstrom", "cataclysmic").contains(path)) {
            return ManipulationTier.III;
        }
        // Every other path, including unknown or current ids, falls back to tier I.
        return ManipulationTier.I;
    }

    /** No-op: calling it loads this class, which registers the runes. */
    public static void register() {
    }
}
