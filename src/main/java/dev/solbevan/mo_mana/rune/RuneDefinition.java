package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A rune by id, tying together its drawing, its nature ({@link ManaManipulation}),
 * and its per-tier values.
 */
public final class RuneDefinition {

    private final ResourceLocation id;
    private final ManaManipulation manipulation;
    private final RunePattern pattern;

    public RuneDefinition(String path, ManaManipulation manipulation, RunePattern pattern) {
        this.id = MoMana.id(path);
        this.manipulation = manipulation;
        this.pattern = pattern;
    }

    public ResourceLocation id() {
        return id;
    }

    public ManaManipulation manipulation() {
        return manipulation;
    }

    /** The baked drawing this rune was registered with. */
    public RunePattern pattern() {
        return pattern;
    }

    /**
     * The drawing currently in service: the pattern registered under this rune's
     * pattern id, falling back to the baked one.
     */
    public RunePattern activePattern() {
        // A pattern registered later under the same id replaces the baked drawing. That is why the
        // baked one is only the fallback.
        RunePattern active = RunePatternRegistry.get(pattern.id());
        return active != null ? active : pattern;
    }

    public Component displayName() {
        return Component.translatable("rune.mo_mana." + id.getPath());
    }

    public Component description() {
        return Component.translatable("rune.mo_mana." + id.getPath() + ".desc");
    }

    /** The output multiplier for this rune. */
    public double outputMultiplier(ManipulationTier tier) {
        // Overrides are keyed by the rune's path alone, so one value applies to every tier.
        Double override = MoManaConfig.get().tiers.outputOverrides.get(id.getPath());
        if (override == null) {
            // Legacy configs keyed the overrides by the old per-tier names
            override = MoManaConfig.get().tiers.outputOverrides.get(RuneDefinitions.legacyTierPath(this, tier));
        }
        return override != null ? override : tier.magnitudeGrowth();
    }

    /** The overdraw instability for this rune. */
    public double overdrawInstability(ManipulationTier tier) {
        Double override = MoManaConfig.get().tiers.instabilityOverrides.get(id.getPath());
        if (override == null) {
            override = MoManaConfig.get().tiers.instabilityOverrides.get(RuneDefinitions.legacyTierPath(this, tier));
        }
        return override != null ? override : tier.defaultOverdrawInstability();
    }

    /**
     * This rune's colour at the given tier, tinted from the family colour.
     */
    public int color(ManipulationTier tier) {
        // Tinting is left to the tier, applied to the family colour.
        return tier.tint(manipulation.color());
    }

    /** This rune's family colour. */
    public int color() {
        return manipulation.color();
    }

    @Override
    public String toString() {
        return "RuneDefinition[" + id + " " + manipulation.id().getPath() + "]";
    }
}
