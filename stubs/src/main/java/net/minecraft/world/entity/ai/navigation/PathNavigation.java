/** Stand-in for Minecraft's PathNavigation (not served here): remembers where a mob is heading; no real path finding. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Vec3 targetPos;
    protected double speedModifier;
    private boolean canFloat;
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** Heads for a point; returns whether a route was accepted. */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        mob.getMoveControl().setWantedPosition(x, y, z, speed);
        return true;
    }

    public boolean moveTo(@Nullable Entity entity, double speed) {
        if (entity == null) {
            return false;
        }
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    @Nullable
    public Vec3 getTargetPos() {
        return targetPos;
    }

    public boolean isDone() {
        return targetPos == null;
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        targetPos = null;
    }

    /** Arrives once the mob is within a block of the target; it does not move the mob itself. */
    public void tick() {
        if (targetPos != null && mob.position().distanceToSqr(targetPos) < 1.0) {
            targetPos = null;
        }
    }

    public boolean canFloat() {
        return canFloat;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }
}
