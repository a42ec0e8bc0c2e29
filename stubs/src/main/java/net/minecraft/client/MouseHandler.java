/** Stand-in for Minecraft's MouseHandler (not served here): mouse state the mod touches. */
package net.minecraft.client;

public class MouseHandler {
    private boolean ignoreFirstMove;

    public void setIgnoreFirstMove() {
        this.ignoreFirstMove = true;
    }

    /** Whether the next move is to be ignored; reading clears the flag. */
    public boolean consumeIgnoreFirstMove() {
        boolean value = ignoreFirstMove;
        ignoreFirstMove = false;
        return value;
    }
}
