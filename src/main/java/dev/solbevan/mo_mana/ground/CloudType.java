package dev.solbevan.mo_mana.ground;

/**
 * What falls out of a cloud. Each maps to the surface condition it leaves behind: a downpour makes
 * the ground wet, a blizzard leaves it frozen.
 */
public enum CloudType {

    /**
     * Path, colour as 0xRRGGBB and alpha; the ordinal is used by byOrdinal, so reordering
     * constants changes what a stored ordinal means.
     */
    DOWNPOUR("downpour", GroundEffectType.WET,   0x5A7FA8, 0.30f),
    BLIZZARD("blizzard", GroundEffectType.FROZEN, 0xD8ECF7, 0.34f);

    private final String path;
    private final GroundEffectType ground;
    private final int color;
    private final float alpha;

    CloudType(String path, GroundEffectType ground, int color, float alpha) {
        this.path = path;
        this.ground = ground;
        this.color = color;
        this.alpha = alpha;
    }

    public String path() { return path; }

    /** The ground condition this cloud leaves behind. */
    public GroundEffectType ground() { return ground; }

    public int color() { return color; }

    public float alpha() { return alpha; }

    /**
     * Out-of-range ordinals clamp to the first or last constant instead of throwing, e.g. -3 gives
     * DOWNPOUR and 9 gives BLIZZARD.
     */
    public static CloudType byOrdinal(int ordinal) {
        CloudType[] values = values();
        return values[Math.max(0, Math.min(values.length - 1, ordinal))];
    }
}
