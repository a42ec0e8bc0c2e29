/** Stand-in for Minecraft's MoveControl (not served here): remembers where a mob wants to move and how fast. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        // The point and speed are ignored; Minecraft stores both.
        if (operation != Operation.JUMPING) {
            operation = Operation.MOVE_TO;
        }
    }

    /** Movement physics are not simulated here; a tick does nothing. */
    public void tick() {
    }

    /** What the control is currently doing. */
    protected enum Operation {
        WAIT, MOVE_TO, JUMPING
    }
}
