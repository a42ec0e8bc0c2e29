package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Radial burst of the manipulation's area effect around the target point.
 * Unlike a nova it is not centered on the caster (see
 * {@link SpellForm#sparesCaster()}), so the configured self-harm setting
 * applies.
 */
public class BlastForm extends SpellForm {

    public BlastForm() {
        super("blast");
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel level = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        // A scale of 0.8 makes a blast smaller than a nova of the same area, which uses 1.0.
        double radius = SpellScaling.radius(context.area(), 0.8);
        Vec3 center = context.targetPosition();
        applyArea(context, center, radius);
        SpellSounds.impact(level, center, manipulation, context.composition().tier());
        return true;
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        // The blast detonates near the caster, scattered by strength, not where it was aimed.
        ServerLevel level = context.world();
        // The scatter width runs from 2 blocks at strength 0 to 8 at strength 1. Each axis offset
        // lies within ±scatter/2, and height is unchanged.
        double scatter = 2.0 + 6.0 * context.strength();
        Vec3 misplaced = context.caster().position().add(
                (level.random.nextDouble() - 0.5) * scatter, 0.0,
                (level.random.nextDouble() - 0.5) * scatter);
        // The origin is moved to the caster, so a miscast hits near the caster whatever the aim.
        return context.withOrigin(misplaced);
    }
}
