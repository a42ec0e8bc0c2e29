/*
 * Delivers a spell as a burst around the caster's own position, with the caster spared. The
 * position and an area-derived radius go to the shared area routine in SpellForm, and the impact
 * sound plays at the same spot. A miscast is pulled onto the caster and made stronger.
 */
package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Omnidirectional burst from the caster — anchored on them and sparing them
 * (see {@link SpellForm#sparesCaster()}).
 */
public class NovaForm extends SpellForm {

    public NovaForm() {
        super("nova");
    }

    @Override
    public boolean centeredOnCaster() {
        // Returning true makes sparesCaster true whatever the self-harm config says.
        return true;
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel level = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        // A factor of 1.0 gives a wider radius than the blast's 0.8 for the same area stat.
        double radius = SpellScaling.radius(context.area(), 1.0);
        Vec3 center = context.caster().position();
        applyArea(context, center, radius);
        SpellSounds.impact(level, center, manipulation, context.composition().tier());
        return true;
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        // Anchored on the caster, and half again as strong.
        return context.withOrigin(context.caster().position()).withStrength(context.strength() * 1.5);
    }
}
