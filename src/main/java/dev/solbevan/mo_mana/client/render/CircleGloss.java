package dev.solbevan.mo_mana.client.render;

/**
 * A travelling highlight for the magic circles, plus a faint standing pulse.
 * Everything here is client-only arithmetic over elapsed milliseconds and the
 * circle's seed.
 * <p>
 * Each 5200 ms cycle spends its first 55% sweeping a highlight across the circle
 * and the rest dark. Between sweeps a faint glaze stays on.
 */
public final class CircleGloss {

    private CircleGloss() {}

    /** Each circle starts its loop at a different point, so circles don't glint in unison. */
    private static long phase(long timeMs, long seed) {
        // floorMod keeps the offset in 0 to 5199 even for negative seeds.
        return timeMs + Math.floorMod(seed, 5200L);
    }

    /** The standing glaze: a slow, soft pulse that is always on. */
    public static float pulse(long timeMs, long seed) {
        return 0.035f + 0.015f * (float) Math.sin(phase(timeMs, seed) * 0.0015);
    }

    /**
     * The travelling highlight's brightness at normalised position {@code u} across
     * the circle. The highlight is a cosine-squared window of half-width 0.15 that
     * moves from just before 0 to just past 1, eased in and out over the sweep, and
     * is zero for the rest of the cycle.
     */
    public static float sweep(float u, long timeMs, long seed) {
        // phase is normally non-negative, so cycle lies in [0, 1).
        float cycle = (phase(timeMs, seed) % 5200L) / 5200.0f;
        if (cycle >= 0.55f) {
            return 0f;
        }
        float t = cycle / 0.55f; // 0 → 1 while travelling
        float centre = -0.15f + 1.3f * t; // start just before the edge, end just past
        // d is the distance from the highlight centre in half-widths; at 1 or more the window is
        // zero.
        float d = Math.abs(u - centre) / 0.15f;
        if (d >= 1f) {
            return 0f;
        }
        // Cosine squared falls from 1 at the centre to 0 at d = 1 without a hard edge.
        float cosine = (float) Math.cos(d * Math.PI / 2.0);
        float ease = (float) Math.sin(t * Math.PI);
        return 0.2f * ease * cosine * cosine;
    }

    /** Lift each channel of a colour towards white by {@code amount}. */
    public static int tint(int rgb, float amount) {
        int out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int channel = (rgb >> shift) & 0xFF;
            // Amount 0 keeps the channel and 1 gives 255; e.g. channel 0x88 = 136 at 0.5 becomes
            // round(195.5) = 196.
            int lifted = Math.round(channel + (255 - channel) * amount);
            out |= lifted << shift;
        }
        return out;
    }
}
