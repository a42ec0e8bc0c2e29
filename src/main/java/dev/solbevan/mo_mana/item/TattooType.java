package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaAttributes;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/**
 * The tattoo family. Every tattoo adds "N per use up to a cap" to one target attribute. In compat mode
 * ({@link ManaCompat#deferred()} with armor-attribute retargeting enabled) some targets switch to the compat
 * mod's attributes.
 *
 * <ul>
 *   <li>Borrowed Power → Max Mana Debt; inert in compat mode</li>
 *   <li>Attunement → Max Mana, or the compat mana attribute</li>
 *   <li>Inspiration → Mana Regen, or the compat mana regeneration attribute (multiplied over the base)</li>
 *   <li>Wards → Catastrophe Resistance</li>
 *   <li>X Power → the spell power of the X family</li>
 * </ul>
 */
public enum TattooType {
    /**
     * The constructor without a family leaves familyPath null. Any type built that way is a broad
     * tattoo and is handled by the switch arms below.
     */
    BORROWED_POWER("borrowed_power", AttributeModifier.Operation.ADD_VALUE),
    ATTUNEMENT("attunement", AttributeModifier.Operation.ADD_VALUE),
    INSPIRATION("inspiration", AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
    WARDS("wards", AttributeModifier.Operation.ADD_VALUE),
    IGNITE_POWER("ignite_power", "ignite"),
    EXTRACT_POWER("extract_power", "extract"),
    DESTABILIZE_POWER("destabilize_power", "destabilize"),
    LIQUEFY_POWER("liquefy_power", "liquefy"),
    CONDENSE_POWER("condense_power", "condense"),
    MOBILIZE_POWER("mobilize_power", "mobilize"),
    PROJECT_POWER("project_power", "project");

    private final String path;
    private final AttributeModifier.Operation operation;
    /** The spell family this tattoo targets; null = broad target. */
    private final @Nullable String familyPath;

    TattooType(String path, AttributeModifier.Operation operation) {
        this(path, operation, null);
    }

    TattooType(String path, String familyPath) {
        // Spell-power tattoos always add a flat value.
        this(path, AttributeModifier.Operation.ADD_VALUE, familyPath);
    }

    TattooType(String path, AttributeModifier.Operation operation, @Nullable String familyPath) {
        this.path = path;
        this.operation = operation;
        this.familyPath = familyPath;
    }

    /** True for the per-family spell-power tattoos. */
    public boolean isSpellPower() {
        return this.familyPath != null;
    }

    /** The family this tattoo targets, or null for the broad (non spell-power) tattoos. */
    public @Nullable String familyPath() {
        return this.familyPath;
    }

    /** The registry/path id, e.g. {@code "borrowed_power"}. */
    public String path() {
        return this.path;
    }

    /** The item id, e.g. {@code "tattoo_of_borrowed_power"}. */
    public String itemId() {
        return "tattoo_of_" + this.path;
    }

    /** The stable modifier id used on our attributes, e.g. {@code mo_mana:tattoo/borrowed_power}. */
    public ResourceLocation modifierId() {
        return MoMana.id("tattoo/" + this.path);
    }

    public AttributeModifier.Operation operation() {
        return this.operation;
    }

    public Component displayName() {
        return Component.translatable("item.mo_mana." + this.itemId());
    }

    /** How much one use gives — a raw value for flat stats, a fraction (0.05 = 5%) for percentage stats. */
    public double perUse() {
        final var cfg = MoManaConfig.get().tattoos;
        // All spell-power families share one per-use value and one cap from config.
        if (isSpellPower()) return cfg.spellPowerPerUse;
        return switch (this) {
            case BORROWED_POWER -> cfg.borrowedPowerPerUse;
            case ATTUNEMENT -> cfg.attunementPerUse;
            case INSPIRATION -> cfg.inspirationPerUse;
            case WARDS -> cfg.wardsPerUse;
            // No broad type reaches the default arm, since spell-power types return earlier. It
            // exists only to make the switch complete.
            default -> 0d;
        };
    }

    /** The cap the running total can't exceed; the use budget is derived from this and {@link #perUse()}. */
    public double maximum() {
        final var cfg = MoManaConfig.get().tattoos;
        if (isSpellPower()) {
            return cfg.spellPowerMax;
        }
        return switch (this) {
            case BORROWED_POWER -> cfg.borrowedPowerMax;
            case ATTUNEMENT -> cfg.attunementMax;
            case INSPIRATION -> cfg.inspirationMax;
            case WARDS -> cfg.wardsMax;
            default -> 0d;
        };
    }

    /** How many uses this tattoo can hold before hitting the cap — derived from max ÷ per-use (never configured directly). */
    public int maxUses() {
        final double per = perUse();
        // A per-use value of zero or less would divide by zero, so it gives no uses.
        if (per <= 0) {
            return 0;
        }
        // For example, a max of 0.3 with 0.1 per use is 2.9999999999999996 in floating point.
        // Without the epsilon that floors to 2, not 3.
        return (int) Math.floor(maximum() / per + 1e-9);  // the small epsilon absorbs floating-point error before flooring
    }

    /** The total granted for a number of uses, capped at the maximum. */
    public double totalFor(int uses) {
        // Negative use counts are treated as zero, so the result stays between 0 and maximum().
        return Math.min(maximum(), Math.max(0, uses) * perUse());
    }

    /** Formats a value for display (percentage stats show as a whole %, others with at most one decimal). */
    public String format(double value) {
        if (isPercentage()) {
            // Percentage values are fractions, so 0.05 shows as "5%".
            return (Math.round(value * 100d)) + "%";
        }
        // Rounded to one decimal. Whole numbers drop the ".0", so 2.0 shows as "2" and 2.25 shows
        // as "2.3".
        final double rounded = Math.round(value * 10d) / 10d;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    public boolean isPercentage() {
        return this == INSPIRATION || this == WARDS;
    }

    /** The attribute this grants points to in the current environment, or null when inert. */
    public @Nullable Holder<Attribute> attribute() {
        if (this.familyPath != null) {
            return ManaAttributes.spellPower(this.familyPath);  // one family's spells only
        }
        // Compat retargeting needs both the deferred compat mode and the config switch. Without
        // both, the native attributes are used.
        final boolean deferred = ManaCompat.deferred() && MoManaConfig.get().compat.retargetArmorAttributes;
        return switch (this) {
            // In compat mode Borrowed Power has no target and becomes inert.
            case BORROWED_POWER -> deferred ? null : ManaAttributes.MAX_MANA_DEBT;
            case ATTUNEMENT -> deferred ? RpgManaAttributes.mana() : ManaAttributes.MAX_MANA;
            case INSPIRATION -> deferred ? RpgManaAttributes.manaRegen() : ManaAttributes.MANA_REGEN;
            case WARDS -> ManaAttributes.CATASTROPHE_RESISTANCE;
            default -> null;
        };
    }

    /**
     * Inertness depends on the current compat state and config, so it can change between calls.
     */
    public boolean isInert() {
        return attribute() == null;
    }

    /** Looks up the type by its path, or null if unknown. */
    public static @Nullable TattooType byPath(String path) {
        for (TattooType type : values()) {
            if (type.path.equals(path)) {
                return type;
            }
        }
        return null;
    }
}
