/** Stand-in for Architectury's EventResult: whether a listener lets the event continue, and its verdict. */
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult TRUE = new EventResult(true, Boolean.TRUE);

    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    /** Continue with the next listener and the default behaviour. */
    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptTrue() {
        return TRUE;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }

    /**
     * Always false: unlike Architectury, this stub has no interruptFalse.
     */
    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }

    @Override
    public String toString() {
        return interrupts ? "EventResult[interrupt " + value + "]" : "EventResult[pass]";
    }
}
