package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.sound.SpellSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hand-crafted spells for specific rune+form pairs.
 *
 * <h3>Usage</h3>
 *
 * <pre>
 * SignatureSpells.register();
 * </pre>
 *
 * To add a spell, mirror an existing {@code register(...)} call in {@link #register()}: pick the
 * rune, the form under it, and write the cast lambda. Currently distinct behaviours exist for:
 * <ul>
 * <li>{@code magic_missile} — Project projectile at tier I: a fan of homing darts sharing the cast's power;</li>
 * <li>{@code lance} — Project projectile at tiers II and III: a piercing lance, an exploding annihilator at III;</li>
 * <li>{@code meteor} — Ignite blast: a meteor dropped from above onto the target zone;</li>
 * <li>{@code comet} — Ignite projectile: a slow, slightly falling fireball that explodes;</li>
 * <li>{@code hellburst} — Ignite nova: an explosion centred on the caster;</li>
 * <li>{@code mana_rupture} — Project blast: an explosion that carries a manipulation's effect;</li>
 * <li>Extract projectile — <i>code in {@code FrostRush}</i>;</li>
 * <li>{@code thunderstrike} — Destabilize blast at tier II: a column of arcs over the target;</li>
 * <li>{@code compression} — Condense crushes an area and pulls it toward the centre;</li>
 * <li>{@code tidal_lance} — Liquefy sends a wave of water forward along the ground;</li>
 * <li>{@code thunderbolt} — Destabilize throws a chain lightning that jumps between targets;</li>
 * <li>{@code skybreaker} — Mobilize launches the caster along the aim on a bolt.</li>
 * </ul>
 */
public final class SignatureSpells {
    // Tuning for the flagship spells.

    // Skybreaker
    private static final double SKYBREAKER_SPEED = 1.15; // multiplier on the projectile speed the caster rides at
    /**
     * At the 1.15 multiplier the caster covers about fourteen ticks of bolt travel; raising this
     * lengthens the ride without the bolt expiring any sooner.
     */
    private static final int SKYBREAKER_LIFETIME = 14; // ticks of free flight before the bolt expires

    // Tidal lance
    private static final double LANCE_WIDTH = 1.3; // base wave width before area scaling
    private static final double WAVE_SPEED = 0.55; // blocks/tick
    /**
     * Range follows from both values: 0.55 * 40 = 22 blocks, so changing either one moves the
     * wave's reach.
     */
    private static final int WAVE_LIFETIME = 40; // travel range = WAVE_SPEED * this, ~22 blocks

    // Thunderbolt
    private static final int THUNDERBOLT_JUMPS = 4;
    /**
     * Radius in blocks searched from each struck target for the next one in the chain.
     */
    private static final double THUNDERBOLT_RANGE = 6.5; // the jump radius between chained targets

    private SignatureSpells() {
    }

    /**
     * Registers every signature spell into the {@link SpellBehaviourRegistry}. Call once during
     * mod initialisation.
     */
    public static void register() {
        // Project projectile: darts at tier I, a piercing lance at tier II, an exploding annihilator lance at tier III.
        SpellBehaviourRegistry.register(RuneDefinitions.PROJECT, SpellForms.PROJECTILE, context -> switch (context.composition().tier()) {
            // The switch must cover every tier; a new tier constant will not compile here until it
            // is handled.
            case I -> magicMissile(context);
            case II -> lance(context, 2, 0f);
            // Tier III passes 4 pierces and an explosion at 0.8 of the usual power; tier II passes
            // zero power, so its lance never explodes.
            case III -> lance(context, 4, explosionPower(context, 0.8));
        });

        // IGNITE at tier III: meteor, comet and hellburst.
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.BLAST,
                context -> context.composition().tier() == ManipulationTier.III && meteor(context));
        // The tier check short-circuits, so below tier III the lambda returns false and the cast
        // is left to the generic path.
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.PROJECTILE,
                context -> context.composition().tier() == ManipulationTier.III && comet(context));
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.NOVA,
                context -> context.composition().tier() == ManipulationTier.III && hellburst(context));

        // PROJECT blast at tier III detonates its infused manipulation on the target.
        SpellBehaviourRegistry.register(RuneDefinitions.PROJECT, SpellForms.BLAST,
                context -> context.composition().tier() == ManipulationTier.III && manaRupture(context));

        // EXTRACT projectile at tier III.
        SpellBehaviourRegistry.register(RuneDefinitions.EXTRACT, SpellForms.PROJECTILE,
                context -> context.composition().tier() == ManipulationTier.III && FrostRush.cast(context));

        // DESTABILIZE: a chaining bolt at tier III.
        SpellBehaviourRegistry.register(RuneDefinitions.DESTABILIZE, SpellForms.PROJECTILE,
                context -> context.composition().tier() == ManipulationTier.III && thunderbolt(context));

        // LIQUEFY: a wave along the ground.
        SpellBehaviourRegistry.register(RuneDefinitions.LIQUEFY, SpellForms.PROJECTILE,
                context -> context.composition().tier() == ManipulationTier.III && tidalLance(context));

        // MOBILIZE: the caster rides the bolt.
        SpellBehaviourRegistry.register(RuneDefinitions.MOBILIZE, SpellForms.PROJECTILE,
                context -> context.composition().tier() == ManipulationTier.III && skybreaker(context));

        // DESTABILIZE blast at tier II: a column of arcs over the target.
        SpellBehaviourRegistry.register(RuneDefinitions.DESTABILIZE, SpellForms.BLAST,
                context -> context.composition().tier() == ManipulationTier.II && thunderstrike(context));

        // CONDENSE at tier III: crushes a zone and pulls everything in it toward its centre.
        SpellBehaviourRegistry.register(RuneDefinitions.CONDENSE, SpellForms.BLAST,
                context -> context.composition().tier() == ManipulationTier.III && compression(context));
    }

    /**
     * Explosion power for a cast: the configured base power grown sub-linearly with cast power,
     * times {@code multiplier}, capped at the configured maximum.
     */
    private static float explosionPower(SpellContext context, double multiplier) {
        // Power is raised to 0.6 to keep growth sub-linear, and is clamped at zero because pow of
        // a negative base gives NaN. Example: base 2, power 4, multiplier 1 gives 2 * 4^0.6 ≈ 4.6,
        // before the cap.
        MoManaConfig.Scaling cfg = MoManaConfig.get().scaling;
        return (float) Math.min(cfg.maxExplosionPower, cfg.baseExplosionPower * Math.pow(Math.max(0.0, context.power()), 0.6) * multiplier);
    }

    /**
     * Whether spell explosions break terrain, as configured.
     */
    private static Level.ExplosionInteraction explosionType() {
        // MOB lets explosions follow the mob-griefing rule for terrain; NONE leaves blocks intact.
        return MoManaConfig.get().scaling.spellExplosionsBreakBlocks ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;
    }

    /**
     * One configured spell projectile owned by the caster: the single construction used by every
     * ranged spell. The caller positions and spawns it.
     */
    private static SpellProjectileEntity newProjectile(SpellContext context, double power, double impactRadius, double gravity, int lifetime) {
        // Setting the owner before configure means every spell projectile is attributed to the
        // caster.
        SpellProjectileEntity projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), context.world());
        projectile.setOwner(context.caster());
        projectile.configure(context.composition(), power, impactRadius, gravity, lifetime);
        return projectile;
    }

    // ==========================================================================
    // THE SPELLS
    // ==========================================================================

    /**
     * A fan of homing darts that share the cast's power between them.
     */
    private static boolean magicMissile(SpellContext context) {
        ServerLevel world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();

        // Dart count grows with power, clamped to 2..7.
        int darts = (int) Math.max(2, Math.min(7, Math.round(2 + context.power() * 1.6)));
        // Splitting keeps the total the same however many darts there are: power 3 gives
        // round(6.8) = 7 darts at about 0.43 each.
        double perDart = context.power() / darts; // total power is split across the darts
        double speed = SpellScaling.projectileSpeed(context.force()) * 0.9;

        for (int i = 0; i < darts; i++) {
            // Area is also divided by the dart count, so each dart gets a smaller impact radius.
            SpellProjectileEntity dart = newProjectile(context, perDart, SpellScaling.radius(context.area() / darts, 0.2), 0.0, 120);
            dart.setHoming(true);

            // Every dart starts at the same point 0.6 ahead of the caster; only the random spread
            // separates them.
            Vec3 origin = context.origin().add(context.direction().scale(0.6));
            dart.setPos(origin.x, origin.y, origin.z);

            // A soft random fan around the aim direction.
            Vec3 spread = new Vec3((world.random.nextDouble() - 0.5) * 0.55, (world.random.nextDouble() - 0.5) * 0.45, (world.random.nextDouble() - 0.5) * 0.55);
            // Normalizing after the spread is added keeps every dart at the same speed whatever
            // its offset.
            dart.setDeltaMovement(context.direction().add(spread).normalize().scale(speed));
            world.addFreshEntity(dart);
        }

        // Plays once for the whole fan rather than once per dart.
        world.playSound(null, context.origin().x, context.origin().y, context.origin().z, manipulation.castSound(), SoundSource.PLAYERS, 0.9f, 1.4f);
        return true;
    }

    /**
     * The lance: a single piercing projectile.
     *
     * <p>
     * At tier III it becomes an annihilator: spawned just ahead of the caster, launched far faster
     * and living a single tick along its fixed direction.
     */
    private static boolean lance(SpellContext context, int pierce, float explosion) {
        ServerLevel world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        double power = context.power();
        boolean annihilator = context.composition().tier() == ManipulationTier.III;

        // An annihilator lives a single tick, and that tick is enough because it moves at 96
        // blocks per tick.
        SpellProjectileEntity lance = newProjectile(context, power, SpellScaling.radius(context.area(), 0.3), 0.0, annihilator ? 1 : 160);
        lance.setPierce(pierce);
        lance.setExplosionPower(explosion);
        lance.setAnnihilator(annihilator);
        if (annihilator) {
            // The direction is fixed separately because a one-tick projectile has no later motion
            // to steer by.
            lance.setAnnihilatorDirection(context.direction());
        }

        // The annihilator spawns only 0.12 ahead so its single tick of travel begins almost at the
        // caster.
        Vec3 origin = context.origin().add(context.direction().scale(annihilator ? 0.12 : 0.6));
        lance.setPos(origin.x, origin.y, origin.z);
        double speed = annihilator ? 96.0 : SpellScaling.projectileSpeed(context.force()) * 1.5;
        lance.setDeltaMovement(context.direction().scale(speed));
        world.addFreshEntity(lance);

        world.playSound(null, origin.x, origin.y, origin.z, manipulation.castSound(), SoundSource.PLAYERS, 1.2f, 0.7f);
        return true;
    }

    /**
     * Thunderbolt: a fast bolt that chains between nearby targets.
     */
    private static boolean thunderbolt(SpellContext context) {
        double power = context.power();
        // A lifetime of 140 ticks bounds how long the chain can go on after the cast.
        SpellProjectileEntity bolt = newProjectile(context, power, SpellScaling.radius(context.area(), 0.3), 0.0, 140);
        bolt.setChain(THUNDERBOLT_JUMPS, THUNDERBOLT_RANGE);

        Vec3 origin = context.origin().add(context.direction().scale(0.6));
        bolt.setPos(origin.x, origin.y, origin.z);
        bolt.setDeltaMovement(context.direction().scale(SpellScaling.projectileSpeed(context.force()) * 1.6));
        context.world().addFreshEntity(bolt);

        SpellSounds.cast(context.world(), origin, context.composition().manipulation(), context.composition().tier());
        return true;
    }

    /**
     * Tidal lance: a wave spawned ahead of the caster that runs flat along the ground.
     */
    private static boolean tidalLance(SpellContext context) {
        double power = context.power();
        // Impact radius is zero because the wave's width comes from setWave instead.
        SpellProjectileEntity wave = newProjectile(context, power, 0.0, 0.0, WAVE_LIFETIME);
        wave.setWave(SpellScaling.radius(context.area(), LANCE_WIDTH));

        // The aim flattened onto the horizontal plane; +Z when aiming straight up or down.
        Vec3 heading = new Vec3(context.direction().x, 0.0, context.direction().z);
        // A near-zero horizontal aim, such as straight up, would normalize to NaN, so +Z stands
        // in.
        heading = heading.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : heading.normalize();

        // Dropping 0.9 from the origin puts the wave near ground level instead of at eye height.
        Vec3 origin = context.origin().add(heading.scale(1.0)).subtract(0.0, 0.9, 0.0); // against the ground, ahead of the caster
        wave.setPos(origin.x, origin.y, origin.z);
        wave.setDeltaMovement(heading.scale(WAVE_SPEED));
        wave.setFacing(heading);
        context.world().addFreshEntity(wave);

        SpellSounds.cast(context.world(), origin, context.composition().manipulation(), context.composition().tier());
        return true;
    }

    /**
     * Skybreaker: a short-lived bolt along the aim that carries the caster with it.
     */
    private static boolean skybreaker(SpellContext context) {
        double power = context.power();
        SpellProjectileEntity bolt = newProjectile(context, power, SpellScaling.radius(context.area(), 0.5), 0.0, SKYBREAKER_LIFETIME);
        bolt.setCarriesCaster(true);
        bolt.setExplosionPower(0.0f); // no explosion on arrival

        // Treat the launch as an explosion impulse and ignore the fall damage it causes.
        context.caster().onExplosionHit(bolt);
        context.caster().setIgnoreFallDamageFromCurrentImpulse(true);

        Vec3 origin = context.origin().add(context.direction().scale(0.8));
        bolt.setPos(origin.x, origin.y, origin.z);
        bolt.setDeltaMovement(context.direction().scale(SpellScaling.projectileSpeed(context.force()) * SKYBREAKER_SPEED));
        context.world().addFreshEntity(bolt);

        SpellSounds.cast(context.world(), origin, context.composition().manipulation(), context.composition().tier());
        return true;
    }

    /**
     * Comet: a slowly dropping fireball that explodes on impact with power proportional to the cast.
     */
    private static boolean comet(SpellContext context) {
        double power = context.power();
        // A gravity of 0.02 gives the slight downward curve; the other projectiles here use 0.
        SpellProjectileEntity comet = newProjectile(context, power, SpellScaling.radius(context.area(), 0.7), 0.02, 160);
        comet.setExplosionPower(explosionPower(context, 1.0));

        Vec3 origin = context.origin().add(context.direction().scale(0.6));
        comet.setPos(origin.x, origin.y, origin.z);
        comet.setDeltaMovement(context.direction().scale(SpellScaling.projectileSpeed(context.force())));
        context.world().addFreshEntity(comet);

        context.world().playSound(null, origin.x, origin.y, origin.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.4f, 0.6f);
        return true;
    }

    /**
     * Meteor: an explosive projectile dropped from above onto the target position, starting higher
     * for stronger casts.
     */
    private static boolean meteor(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 target = context.targetPosition();
        double power = context.power();

        // The start is jittered up to ±3 blocks horizontally and raised 22 + 3 * power blocks,
        // capped at 48; power 5 starts 37 up.
        Vec3 start = target.add((world.random.nextDouble() - 0.5) * 6.0, Math.min(48.0, 22.0 + power * 3.0), (world.random.nextDouble() - 0.5) * 6.0);
        SpellProjectileEntity meteor = newProjectile(context, power, SpellScaling.radius(context.area(), 1.0), 0.0, 200);
        meteor.setExplosionPower(explosionPower(context, 1.5));

        meteor.setPos(start.x, start.y, start.z);
        // Dive straight at the target at a fixed speed.
        meteor.setDeltaMovement(target.subtract(start).normalize().scale(1.4));
        world.addFreshEntity(meteor);

        // The sound plays at the target rather than at the meteor, so people in the impact zone
        // hear it.
        world.playSound(null, target.x, target.y, target.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.6f, 0.5f);
        world.sendParticles(ParticleTypes.FLAME, start.x, start.y, start.z, 40, 1.0, 1.0, 1.0, 0.05);
        return true;
    }

    /**
     * Hellburst: Ignite turned on the caster, an explosion centred on them.
     */
    private static boolean hellburst(SpellContext context) {
        ServerLevel world = context.world();
        // Centred on the caster, just above their feet.
        Vec3 at = context.caster().position();

        world.explode(context.caster(), at.x, at.y + 0.5, at.z, explosionPower(context, 1.3), explosionType());
        world.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.5, at.z, 60, 1.5, 1.0, 1.5, 0.2);
        return true;
    }

    /**
     * Mana rupture: an explosion at the target that also applies the infused manipulation to
     * everything around it.
     */
    private static boolean manaRupture(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 at = context.targetPosition();
        ManaManipulation manipulation = context.composition().manipulation();
        double radius = SpellScaling.radius(context.area(), 0.55);

        // The explosion comes first; the affected entities are gathered after its knockback has
        // moved them.
        world.explode(context.caster(), at.x, at.y, at.z, explosionPower(context, 1.2), explosionType());

        // The manipulation's effect reaches everything in the radius except the caster, at full strength.
        for (Entity nearby : SpellEffects.entitiesAround(world, context.caster(), at, radius)) {
            // Falloff is fixed at 1.0, so every entity in range takes the manipulation at full
            // strength.
            manipulation.affectEntity(context, nearby, context.power(), 1.0);
        }
        manipulation.spawnImpact(context, at, radius, context.power());

        world.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 120, 0.3, 0.3, 0.3, 0.9);
        world.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5f, 0.6f);
        return true;
    }

    /**
     * Thunderstrike: a column of arcs over the target, taller for stronger casts.
     */
    private static boolean thunderstrike(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 at = context.targetPosition();

        // The column is 10 + 4 * power blocks tall, capped at 24, so power 3.5 or more reaches the
        // cap.
        ManaArcs.column(world, at, Math.min(24.0, 10.0 + context.power() * 4.0), 3);
        // Returns false after spawning the arcs, so the cast still counts as unhandled.
        return false;
    }

    /**
     * Compression: the zone is crushed - the manipulation applied with distance falloff - and
     * everything in it is pulled toward the centre by the cast's force.
     */
    private static boolean compression(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 at = context.targetPosition();
        ManaManipulation manipulation = context.composition().manipulation();
        double radius = SpellScaling.radius(context.area(), 0.9);
        // Pull strength comes from the force axis, while the crush itself comes from power.
        double pull = SpellScaling.knockback(context.force(), 1.4);

        for (Entity nearby : SpellEffects.entitiesAround(world, context.caster(), at, radius)) {
            double falloff = SpellEffects.falloff(at, nearby, radius);

            manipulation.affectEntity(context, nearby, context.power(), falloff);
            Vec3 inward = at.subtract(nearby.position());
            // An entity sitting on the centre has no direction to be pulled in, and normalizing
            // would give NaN.
            if (inward.lengthSqr() > 0.0001) {
                inward = inward.normalize().scale(pull * falloff);
                nearby.push(inward.x, inward.y * 0.4, inward.z); // vertical pull damped
                // Marks the entity so the new velocity is sent to clients.
                nearby.hurtMarked = true;
            }
        }
        manipulation.affectWorld(context, at, radius, context.power());
        manipulation.spawnImpact(context, at, radius, context.power());

        world.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.3f, 0.5f);
        return true;
    }
}
