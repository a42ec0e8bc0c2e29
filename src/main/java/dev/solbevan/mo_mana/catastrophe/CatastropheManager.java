/*
 * Decides whether an overdrawn cast causes a catastrophe and, if it does, runs it. resolve reads
 * the debt from the spell's mana after the debit and divides it by maximum mana to get a severity.
 * It scales that by the rune's instability, turns it into a chance with chanceForSeverity, reduces
 * the chance by the caster's resistance and rolls the world random. On a hit it builds a
 * CatastropheContext, lets the form rewrite it, then applies an effect picked from the
 * manipulation's table, followed by the form's own catastrophe. The same random source drives both
 * the chance roll and the table pick.
 */
package dev.solbevan.mo_mana.catastrophe;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.util.RandomSource;

/**
 * Rolls overdraw catastrophes. The floor and curve are configurable.
 */
public final class CatastropheManager {
    private CatastropheManager() {}

    /** Deterministic chance for a given overdraw severity (before resistance). */
    public static double chanceForSeverity(double debtSeverity) {
        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;
        // Severity at or below the configured floor never triggers, whatever the curve would give.
        if (debtSeverity <= cfg.severityFloor) {
            return 0.0;
        }
        // The 1e-6 floor keeps a zero or negative curveScale from dividing by zero. The chance
        // rises from 0 toward 1 as 1 - exp(-(s/scale)^exponent): severity 0.5 with scale 0.5 and
        // exponent 2 gives 1 - e^-1, about 0.63, which maxChance may then cap.
        double normalised = debtSeverity / Math.max(1.0e-6, cfg.curveScale);
        double chance = 1.0 - Math.exp(-Math.pow(normalised, cfg.curveExponent));
        return Math.min(cfg.maxChance, chance);
    }

    /**
     * Debt as a fraction of the player's maximum mana, scaled by the rune's
     * instability.
     */
    public static double effectiveSeverity(double manaDebt, double maxMana, double runeInstability) {
        // No debt or no maximum mana means zero severity, and negative instability is treated as
        // zero.
        if (manaDebt <= 0 || maxMana <= 0) {
            return 0.0;
        }
        return (manaDebt / maxMana) * Math.max(0.0, runeInstability);
    }

    public static CatastropheResult resolve(SpellContext spell) {
        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;
        // With catastrophes disabled, every cast is safe and reports a chance of 0.
        if (!cfg.enabled) {
            return CatastropheResult.safe(0);
        }
        ManaData mana = ManaManager.of(spell.caster());
        RuneDefinition rune = spell.rune();
        // Mana after the debit is negative only when the cast overdrew, so any non-negative result
        // skips the roll.
        double debt = Math.max(0.0, -spell.manaAfter());
        if (debt <= 0.0) {
            return CatastropheResult.safe(0);
        }
        // The floor prevents a division by zero when maximum mana is zero or negative.
        double maxMana = Math.max(1.0e-6, mana.getMaxMana());
        double severity = debt / maxMana;
        double effectiveSeverity = severity * rune.overdrawInstability(spell.composition().tier());
        // Deterministic severity curve, scaled by one inverse resistance factor.
        double chance = chanceForSeverity(effectiveSeverity) * (1.0 - clamp01(mana.getCatastropheResistance()));
        // Resistance is clamped to [0,1], so resistance 0.25 turns a curve chance of 0.6 into
        // 0.45, and resistance of 1 or more leaves no chance at all.
        RandomSource random = spell.world().getRandom();
        double roll = random.nextDouble();
        // nextDouble is in [0,1), so a chance of 0 always passes here. A miss still records the
        // chance and the roll.
        if (roll >= chance) {
            return new CatastropheResult(false, chance, roll, 0.0, null);
        }
        // For example, effective severity 0.8 with severityToStrength 2 gives 1.6, unless
        // maxStrength is lower.
        double strength = Math.min(cfg.maxStrength, effectiveSeverity * cfg.severityToStrength);
        ManaManipulation manipulation = rune.manipulation();
        SpellForm form = spell.composition().form();
        CatastropheContext context = new CatastropheContext(
                spell.world(), spell.caster(), rune, form,
                spell.committedMana(), spell.manaBefore(), spell.manaAfter(), debt, severity, effectiveSeverity,
                strength, spell.origin(), spell.direction(), spell.targetPosition());
        // The form adjusts the context first, then the manipulation's effect and
        // the form's own catastrophe apply.
        context = form.adjustCatastrophe(context);
        // The gate uses effective severity, not raw severity. The effect receives the context
        // after the form adjusted it, and pick returns null only for an empty table.
        CatastropheEffect effect = manipulation.catastropheTable().pick(random, effectiveSeverity);
        if (effect != null) {
            effect.apply(context);
        }
        form.applyFormCatastrophe(context);
        // Strength is read from the adjusted context, so the result reports any change the form
        // made.
        return new CatastropheResult(true, chance, roll, context.strength(),
                effect == null ? null : effect.description());
    }

    private static double clamp01(double value) {
        return Math.min(1.0, Math.max(0.0, value));
    }
}
