package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.resources.ResourceLocation;

/**
 * Surface affliction a manipulation can leave on the ground.
 */
public enum GroundEffectType {

    // Water conditions; destabilized ground comes from energizing wet ground.
    WET("wet",                  0x3A78C8, 0.42f, 0.62f),
    /**
     * The ordinal order is used by byOrdinal, so reordering constants changes what a stored
     * ordinal means.
     */
    DESTABILIZED("destabilized", 0x7E6BE0, 0.48f, 0.70f),

    FROZEN("frozen",            0xBFE6F5, 0.55f, 0.78f),
    BURNING("burning",          0xFF7A22, 0.50f, 0.72f);

    private final String path;
    private final int color;
    private final float spreadAlpha;
    private final float settledAlpha;

    GroundEffectType(String path, int color, float spreadAlpha, float settledAlpha) {
        this.path = path;
        this.color = color;
        this.spreadAlpha = spreadAlpha;
        this.settledAlpha = settledAlpha;
    }

    public String path() { return path; }

    /** The mod's {@code ground/<path>} id. */
    public ResourceLocation id() { return MoMana.id("ground/" + path); }

    public int color() { return color; }

    public float spreadAlpha() { return spreadAlpha; }

    public float settledAlpha() { return settledAlpha; }

    /** Whether this is a water condition; those last longer by the configured wet duration multiplier. */
    public boolean isWater() {
        // Destabilized ground counts as water so energized ground also gets the wet duration
        // multiplier.
        return this == WET || this == DESTABILIZED;
    }

    /** Lookup by ordinal, clamped to the valid range. */
    public static GroundEffectType byOrdinal(int ordinal) {
        // Out-of-range ordinals clamp to the first or last constant instead of throwing.
        GroundEffectType[] values = values();
        return values[Math.max(0, Math.min(values.length - 1, ordinal))];
    }
}
