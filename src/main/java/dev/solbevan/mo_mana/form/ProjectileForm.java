/*
 * Fires one spell bolt along the cast direction, and on a miscast fires a weaker rogue bolt in a
 * random direction. The cast path builds the projectile in order: owner, base settings from the
 * composition, then the manipulation's own adjustments, then position, velocity and spawn. The
 * miscast path builds a new composition of the committed rune with this form. Its power, radius
 * and speed are scaled to 0.4 of the catastrophe magnitude.
 */
package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** A single energy bolt carrying the manipulation. */
public class ProjectileForm extends SpellForm {

    public ProjectileForm() {
        super("projectile");
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel level = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        double power = context.power();

        SpellProjectileEntity projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), level);
        projectile.setOwner(context.caster());
        // The radius is scaled from the area stat with factor 0.45, and the gravity comes from the
        // manipulation.
        projectile.configure(context.composition(), power,
                SpellScaling.radius(context.area(), 0.45), manipulation.projectileGravity(), 160);
        // This runs after configure, so whatever the manipulation sets here overrides the base
        // settings.
        manipulation.configureProjectile(context, projectile);

        // The bolt starts 0.6 blocks ahead of the origin along the aim direction, not at the
        // origin itself.
        Vec3 origin = context.origin().add(context.direction().scale(0.6));
        projectile.setPos(origin.x, origin.y, origin.z);
        // The speed depends only on the force stat, and the direction vector fixes where the bolt
        // heads.
        projectile.setDeltaMovement(context.direction().scale(SpellScaling.projectileSpeed(context.force())));
        level.addFreshEntity(projectile);

        SpellSounds.cast(level, origin, manipulation, context.composition().tier());
        // Returns true even though the result of addFreshEntity is not checked.
        return true;
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        // Left as is; the form's own miscast is the wild bolt of applyFormCatastrophe.
        return context;
    }

    @Override
    public void applyFormCatastrophe(CatastropheContext context) {
        // A weaker bolt flies off in a random direction.
        ServerLevel level = context.world();
        // The x and z parts fall in [-0.5, 0.5), and y falls in [-0.2, 0.4), which leans upward.
        // For example, the raw vector (0.3, 0.1, -0.4) is normalized to length 1 before it is
        // scaled to a speed.
        Vec3 wild = new Vec3(level.random.nextDouble() - 0.5,
                level.random.nextDouble() * 0.6 - 0.2,
                level.random.nextDouble() - 0.5).normalize();
        // The damage, area and force of the rogue bolt are each 40% of the miscast magnitude.
        double power = context.magnitude().damage() * 0.4;

        SpellProjectileEntity rogue = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), level);
        rogue.setOwner(context.caster());
        // The rune and tier come from the catastrophe context, and the form is this projectile
        // form.
        rogue.configure(new SpellComposition(context.rune(), this, context.committedMana(), context.tier()),
                power, SpellScaling.radius(context.magnitude().area() * 0.4, 0.45),
                context.manipulation().projectileGravity(), 120);
        Vec3 at = context.origin();
        rogue.setPos(at.x, at.y, at.z);
        rogue.setDeltaMovement(wild.scale(SpellScaling.projectileSpeed(context.magnitude().force() * 0.4)));
        level.addFreshEntity(rogue);
    }
}
