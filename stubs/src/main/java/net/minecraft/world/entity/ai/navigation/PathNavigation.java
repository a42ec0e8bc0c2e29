/** Stand-in for Minecraft's PathNavigation (not served here): moves a mob in a straight line toward where it is heading; no real path finding. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    protected final Mob mob;
    @Nullable
    protected Vec3 targetPos;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /** Heads for a point; returns whether a route was accepted. */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        mob.getMoveControl().setWantedPosition(x, y, z, speed);
        // Always true here; Minecraft returns false when no path can be found.
        return true;
    }

    public boolean moveTo(@Nullable Entity entity, double speed) {
        if (entity == null) {
            return false;
        }
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public boolean isDone() {
        return targetPos == null;
    }

    /** Forgets the target; a mob that was on its way stops where it is. */
    public void stop() {
        if (targetPos != null) {
            mob.setDeltaMovement(0.0, flies() ? 0.0 : mob.getDeltaMovement().y, 0.0);
        }
        targetPos = null;
    }

    /**
     * Sets the mob's motion to a straight step toward the target at the speed modifier times its speed, facing it (a
     * walking mob keeps its vertical motion); it arrives, and stops, within a block of the target.
     */
    public void tick() {
        if (targetPos == null) {
            return;
        }
        Vec3 to = targetPos.subtract(mob.position());
        if (to.lengthSqr() < 1.0) {
            stop();
            return;
        }
        mob.setYRot((float) Math.toDegrees(-Math.atan2(to.x, to.z)));
        Vec3 step = to.scale(Math.min(1.0, speedModifier * speed() / to.length()));
        mob.setDeltaMovement(flies() ? step : new Vec3(step.x, mob.getDeltaMovement().y, step.z));
    }

    /** Blocks a tick at speed modifier 1: the mob's MOVEMENT_SPEED. */
    protected double speed() {
        return mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    protected boolean flies() {
        return false;
    }

    /**
     * Ignored here, unlike Minecraft, which then lets paths go through water.
     */
    public void setCanFloat(boolean canFloat) {
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
    }

    public void setCanPassDoors(boolean canPassDoors) {
    }
}
