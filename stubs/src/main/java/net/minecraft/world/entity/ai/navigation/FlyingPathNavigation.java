/** Stand-in for Minecraft's FlyingPathNavigation (not served here): navigation for flying mobs, at their flying speed. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** Flying mobs move at FLYING_SPEED where they have it. */
    @Override
    protected double speed() {
        // Minecraft's flying move control uses MOVEMENT_SPEED while the mob is on the ground.
        return mob.getAttributes().hasAttribute(Attributes.FLYING_SPEED) ? mob.getAttributeValue(Attributes.FLYING_SPEED) : super.speed();
    }

    @Override
    protected boolean flies() {
        return true;
    }
}
