package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Recast memory: the last resolved spell and its escalating recast cost.
 *
 * <p>It stores the rune, form, committed mana and tier of the remembered spell. Each
 * {@link #advance() chain step} raises the cost returned by {@link #nextCost}.
 */
public final class RecastMemory {
    /**
     * Root tag key for the remembered spell and its chain.
     */
    private static final String NBT_KEY = "MoManaRecast";

    @Nullable
    private RuneDefinition rune;
    @Nullable
    private SpellForm form;
    private double baseMana;
    private ManipulationTier tier = ManipulationTier.I;
    private int chain;

    public boolean isPresent() {
        return rune != null && form != null;
    }

    @Nullable
    public RuneDefinition rune() {
        return rune;
    }

    @Nullable
    public SpellForm form() {
        return form;
    }

    /** The tier the remembered spell was cast at. */
    public ManipulationTier tier() {
        return tier;
    }

    public int chain() {
        return chain;
    }

    /** Stores a resolved spell's commitment as the new recast base (chain 0). */
    public void remember(RuneDefinition rune, SpellForm form, double committedMana, ManipulationTier tier) {
        // Remembering any spell resets the chain to 0, restarting cost escalation.
        this.rune = rune;
        this.form = form;
        this.baseMana = committedMana;
        this.tier = tier;
        this.chain = 0;
    }

    public void clear() {
        rune = null;
        form = null;
        baseMana = 0;
        tier = ManipulationTier.I;
        chain = 0;
    }

    public void copyFrom(RecastMemory other) {
        rune = other.rune;
        form = other.form;
        baseMana = other.baseMana;
        tier = other.tier;
        chain = other.chain;
    }

    /** True when a recast may be started: enabled, a spell remembered, and the chain not yet at its cap. */
    public boolean canRecast() {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // A negative configured cap is treated as 0, which forbids recasting.
        return cfg.allowRecast && isPresent() && chain < Math.max(0, cfg.maxRecastChain);
    }

    /** The committed mana the next recast pays: {@code base * (1 + r)^(chain + 1)}. */
    public double nextCost() {
        // Negative interest rates are clamped to 0, so the cost never falls below the base.
        double rate = Math.max(0, MoManaConfig.get().casting.recastInterestRate);
        // Example: base 10, rate 0.5, chain 0 costs 15; chain 1 costs 22.5. Even at chain 0 the
        // first recast pays interest.
        return baseMana * Math.pow(1.0 + rate, chain + 1);
    }

    /** Steps the recast chain. */
    public void advance() {
        // Has no cap here; callers must check canRecast first.
        chain++;
    }

    public void writeNbt(CompoundTag root) {
        if (!isPresent()) {
            root.remove(NBT_KEY);
            return;
        }
        CompoundTag nbt = new CompoundTag();
        nbt.putString("Rune", rune.id().toString());
        nbt.putString("Form", form.id().toString());
        nbt.putDouble("Mana", baseMana);
        nbt.putInt("Tier", tier.ordinal());
        nbt.putInt("Chain", chain);
        root.put(NBT_KEY, nbt);
    }

    public void readNbt(CompoundTag root) {
        // Cleared first, so any rejected field leaves the memory empty instead of half-filled.
        clear();
        if (!root.contains(NBT_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag nbt = root.getCompound(NBT_KEY);
        ResourceLocation runeId = ResourceLocation.tryParse(nbt.getString("Rune"));
        ResourceLocation formId = ResourceLocation.tryParse(nbt.getString("Form"));
        if (runeId == null || formId == null) {
            return;
        }
        RuneDefinition storedRune = RuneDefinitionRegistry.get(runeId);
        SpellForm storedForm = SpellFormRegistry.get(formId);
        if (storedRune == null || storedForm == null) {
            return;
        }
        double mana = nbt.getDouble("Mana");
        if (Double.isNaN(mana) || Double.isInfinite(mana) || mana < 0) {
            return;
        }
        rune = storedRune;
        form = storedForm;
        baseMana = mana;
        ManipulationTier[] tiers = ManipulationTier.values();
        // Out-of-range tier ordinals are clamped into the valid range.
        tier = tiers[Math.max(0, Math.min(tiers.length - 1, nbt.getInt("Tier")))];
        // A negative stored chain is raised to 0; no upper bound is applied here.
        chain = Math.max(0, nbt.getInt("Chain"));
    }
}
