package dev.solbevan.mo_mana.rune;

/**
 * A single sampled point of a rune stroke, in the {@code [0, 1] x [0, 1]} draw space.
 *
 * @param x horizontal position, {@code 0} at the left edge of the draw space
 * @param y vertical position, {@code 0} at the top edge (screen-space, 2D draw space)
 */
public record RunePoint(double x, double y) {

    /** Euclidean distance to {@code other}. */
    public double distanceTo(RunePoint other) {
        // Full Euclidean distance; the square root is always taken, even where only comparisons
        // are needed.
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public RunePoint translated(double dx, double dy) {
        return new RunePoint(this.x + dx, this.y + dy);
    }

    /**
     * Scales about the origin (0,0), not the centre of the draw space.
     */
    public RunePoint scaled(double factor) {
        return new RunePoint(this.x * factor, this.y * factor);
    }

    public RunePoint lerp(RunePoint other, double t) {
        // No clamp on t: t = 0 returns this point, 1 returns other, and values outside 0-1
        // extrapolate.
        return new RunePoint(this.x + (other.x - this.x) * t, this.y + (other.y - this.y) * t);
    }
}
