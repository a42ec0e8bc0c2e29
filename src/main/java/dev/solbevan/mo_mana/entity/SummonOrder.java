package dev.solbevan.mo_mana.entity;

/**
 * Standing orders for summons.
 *
 * <ul>
 *   <li>{@link #FOLLOW} — follow the summoner.</li>
 *   <li>{@link #HOLD} — stay at a held position.</li>
 *   <li>{@link #FOCUS} — attack a designated target.</li>
 * </ul>
 *
 * <p>Looked up by ordinal, so entries should not be reordered or removed.</p>
 */
public enum SummonOrder {
    FOLLOW,
    HOLD,
    FOCUS;

    /** Total on purpose: an out-of-range id parses as FOLLOW, never throws. */
    public static SummonOrder byId(int id) {
        SummonOrder[] values = values();
        // Out-of-range ids fall back to FOLLOW, the default standing order.
        return id >= 0 && id < values.length ? values[id] : FOLLOW;
    }
}
