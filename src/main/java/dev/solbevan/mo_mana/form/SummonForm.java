/*
 * Conjures creatures near the caster and binds each one to them as a timed summon. When a miscast
 * happens, it releases unbound creatures that attack the caster instead. cast places each creature
 * at a random spot around an anchor ahead of the caster. Each creature is bound only after it has
 * been added to the world. After at least one spawn, Summons.enforceLimit trims the caster's
 * summons to the configured cap.
 */
package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Conjures creatures carrying the manipulation a couple of blocks ahead of
 * the caster, scattered more widely the more of them are summoned.
 */
public class SummonForm extends SpellForm {

    public SummonForm() {
        super("summon");
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel level = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        // Both the count and the lifetime in ticks are worked out from the spell's stats by
        // SpellScaling.
        int count = SpellScaling.summonCount(context.count());
        int lifetime = SpellScaling.summonLifetimeTicks(context.duration());

        // The anchor is 2 blocks ahead of the caster along the aim direction, measured from the
        // feet.
        Vec3 anchor = context.caster().position().add(context.direction().scale(2.0));
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // The spread grows with the count. For example, with 3 summons each x and z offset
            // lies in [-2, 2), and every creature is raised 0.6 blocks.
            Vec3 at = anchor.add((level.random.nextDouble() - 0.5) * (1.0 + count), 0.6,
                    (level.random.nextDouble() - 0.5) * (1.0 + count));

            ConjuredEntity conjured = new ConjuredEntity(ModEntities.CONJURED.get(), level);
            conjured.moveTo(at.x, at.y, at.z, context.caster().getYRot(), 0.0F);
            conjured.conjureFrom(context.composition().manipulationRune(),
                    context.composition().tier(), context.power());

            // A creature the level rejects is not bound, is not counted, and gets no impact.
            if (level.addFreshEntity(conjured)) {
                bind(conjured, context, manipulation, lifetime);
                manipulation.spawnImpact(context, conjured.position(), 1.0, context.power());
                spawned++;
            }
        }
        if (spawned > 0) {
            // Dismiss any summons beyond the per-player cap.
            Summons.enforceLimit(level, context.caster().getUUID());
            SpellSounds.cast(level, anchor, manipulation, context.composition().tier());
        }
        // Returns false only when no creature was spawned, and then no sound plays and the cap is
        // not checked.
        return spawned > 0;
    }

    private static void bind(Mob mob, SpellContext context, ManaManipulation manipulation, int lifetime) {
        ((SummonedEntity) mob).mo_mana$makeSummon(
                context.caster().getUUID(), manipulation.id(), lifetime);
        mob.setCustomName(Component.translatable("entity.mo_mana.summon_name",
                        context.caster().getName(), manipulation.displayName())
                .withStyle(ChatFormatting.AQUA));
        // The name is set but hidden unless the player looks at the mob.
        mob.setCustomNameVisible(false);
        mob.setCanPickUpLoot(false);
        // The manipulation decorates the mob last, so it can override the defaults set above.
        manipulation.decorateSummon(context, mob);
    }

    @Override
    public void applyFormCatastrophe(CatastropheContext context) {
        // Rogue conjured creatures of the committed rune, set on the caster.
        ServerLevel level = context.world();
        // For example, a strength of 0.6 gives (int) 2.2, which is 2 creatures, and a strength of
        // 0 still gives 1.
        int count = (int) (1.0 + 2.0 * context.strength());
        for (int i = 0; i < count; i++) {
            // Each creature lands within a 4-by-4 block square around the miscast origin, 0.5
            // blocks up.
            Vec3 at = context.origin().add((level.random.nextDouble() - 0.5) * 4.0, 0.5,
                    (level.random.nextDouble() - 0.5) * 4.0);
            ConjuredEntity loose = new ConjuredEntity(ModEntities.CONJURED.get(), level);
            loose.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
            // These creatures are never made summons, so they have no owner and friendliness rules
            // do not stop them from hurting the caster.
            loose.conjureFrom(context.rune(), context.tier(), 1.0 + context.strength());
            if (level.addFreshEntity(loose)) {
                // The creature is aimed at the caster only once it is actually in the world.
                loose.setTarget(context.caster());
            }
        }
    }
}
