/*
 * Runs whole spells on a test server. Each test builds a caster on a stone floor, places Dummy
 * mobs and blocks, then sends the three client payloads that compose, prepare and release a spell.
 * It then ticks the server and inspects health, fire, block states, ground effects, chat messages
 * and saved NBT. caster must run before release, since it lays the floor the mobs stand on and
 * unlocks the runes the prepare payload names. Tests that change MoManaConfig put the value back
 * in a finally block, so the change does not outlive that test.
 */
package dev.solbevan.mo_mana.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.solbevan.mo_mana.rune.RuneDefinitions.*;

import java.util.List;

import dev.solbevan.mo_mana.TestHost;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.ReleaseSpellC2SPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Spells in the world: released through a player's payloads at mobs and blocks the test places, then ticked. */
class WorldTest {

    /** A plain mob with no goals. */
    static final class Dummy extends PathfinderMob {
        /**
         * A 0.6 by 1.8 box standing at y 0 puts the centre that chest() aims at at y 0.9.
         */
        static final EntityType<Dummy> TYPE = EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.CREATURE).sized(0.6F, 1.8F).build("dummy");

        Dummy(EntityType<Dummy> type, Level level) {
            super(type, level);
        }
    }

    /**
     * Mana passed with each prepare payload. The tests treat 20, 50 and 80 as reaching
     * manipulation tiers I, II and III, as the test names show.
     */
    static final int TIER_I = 20, TIER_II = 50, TIER_III = 80;

    /** A player who knows every rune, at the origin facing +z, on a stone floor (top at y 0) 33 blocks wide. */
    static ServerPlayer caster(MinecraftServer server) {
        ServerPlayer player = TestHost.join(server, "Caster");
        // The floor is at y -1, so its top surface is y 0, where mob() puts feet. The span -16 to
        // 16 inclusive gives the 33 blocks.
        fill(server.overworld(), new BlockPos(-16, -1, -16), new BlockPos(16, -1, 16), Blocks.STONE.defaultBlockState());
        // Unlocks every registered rune, so any rune a test prepares is one the caster knows.
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) RuneKnowledgeManager.of(player).unlockRune(rune);
        server.tick(2);
        return player;
    }

    static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        // betweenClosed includes both corners, so a fill from -2 to 2 covers five blocks along
        // that axis.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) level.setBlockAndUpdate(pos, state);
    }

    static Dummy mob(ServerLevel level, double x, double z) {
        Dummy dummy = new Dummy(Dummy.TYPE, level);
        // A position such as (0.5, 8.5) puts the mob at the middle of a block, standing on the
        // floor top.
        dummy.setPos(x, 0, z);
        level.addFreshEntity(dummy);
        return dummy;
    }

    static Vec3 chest(LivingEntity entity) {
        return entity.getBoundingBox().getCenter();
    }

    /** The client composes, prepares and releases, aimed from the caster's eyes at {@code at}; a tick each. */
    static void release(ServerPlayer player, RuneDefinition rune, SpellForm form, double mana, Vec3 at) {
        // Points the player from the eyes toward the target, so the released spell leaves along
        // that line rather than the current facing.
        Vec3 look = at.subtract(player.getEyePosition()).normalize();
        // Yaw is atan2(-x, z) to match how the game turns rotation into a look vector. Facing +z,
        // (0, 0, 1) gives 0°; facing -x, (-1, 0, 0) gives 90°.
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        // Pitch is -asin(y), so looking down (negative y) gives a positive pitch. A target level
        // with the eyes gives 0°.
        player.setXRot((float) Math.toDegrees(-Math.asin(look.y)));
        // Begin, prepare and release all use composition id 1 and must arrive in that order. The
        // release carries no point, leaving the player's rotation, set above, as the only aim
        // given.
        for (CustomPacketPayload payload : new CustomPacketPayload[] {new BeginCompositionC2SPayload(1, false),
                new PrepareSpellC2SPayload(1, rune.id(), form.id(), mana), new ReleaseSpellC2SPayload(null)}) {
            player.connection.handleCustomPayload(payload);
            // One server tick after each payload, so each stage is processed before the next one
            // arrives.
            player.server.tickServer();
        }
    }

    static float lost(LivingEntity entity) {
        // Zero for an unhurt entity. Comparing lost() between mobs shows which took more damage.
        return entity.getMaxHealth() - entity.getHealth();
    }

    static boolean afflicted(LivingEntity entity, RuneDefinition rune) {
        // NBT list type 10 is compound. The saved list is matched as text, so any entry whose text
        // contains the rune id counts as that affliction.
        return entity.saveWithoutId(new CompoundTag()).getList("MoManaAfflictions", 10).toString().contains(rune.id().toString());
    }

    static List<SpellProjectileEntity> projectiles(ServerLevel level) {
        // A ±99 box covers the whole floor and the height a falling meteor starts from.
        return level.getEntitiesOfClass(SpellProjectileEntity.class, new AABB(-99, -99, -99, 99, 99, 99));
    }

    static boolean told(ServerPlayer player, String key) {
        // Matches on each message's text, so a translation key such as
        // "message.mo_mana.catastrophe" is found inside a translatable message.
        return player.messages.stream().anyMatch(m -> m.toString().contains(key));
    }

    // ---- forms ----

    @Test
    void aFireboltFliesToTheMobItIsAimedAtSetsItAlightAndSplashesTheOneBeside() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        // The target stands straight ahead along +z, and the second mob stands one block to its
        // side.
        Dummy target = mob(server.overworld(), 0.5, 8.5), beside = mob(server.overworld(), 1.5, 8.5);
        release(ana, IGNITE, SpellForms.PROJECTILE, TIER_I, chest(target));
        // Right after release exactly one bolt exists and nothing is hurt yet, so the bolt has to
        // travel to reach the target.
        assertEquals(1, projectiles(server.overworld()).size());
        assertEquals(0, lost(target));
        server.tick(10);
        assertTrue(projectiles(server.overworld()).isEmpty());
        // The aimed mob must lose more than its neighbour, which is hurt only by the splash. It
        // must also be burning.
        assertTrue(lost(target) > lost(beside) && lost(beside) > 0 && target.isOnFire());
    }

    @Test
    void aTierTwoFireboltBurstsAtTheWallAndBreaksItOnlyWhenSpellExplosionsMay() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        // A dirt wall at z 6, five wide and three high. The aim point (0.5, 1.5, 6) lies on its
        // face, at the block (0, 1, 6).
        fill(level, new BlockPos(-2, 0, 6), new BlockPos(2, 2, 6), Blocks.DIRT.defaultBlockState());
        Dummy beside = mob(level, 1.5, 5.3);
        release(ana, IGNITE, SpellForms.PROJECTILE, TIER_II, new Vec3(0.5, 1.5, 6));
        server.tick(10);
        assertTrue(lost(beside) > 0);
        // With spellExplosionsBreakBlocks off, the burst hurts the mob in front of the wall but
        // leaves the wall standing.
        assertTrue(level.getBlockState(new BlockPos(0, 1, 6)).is(Blocks.DIRT));
        MoManaConfig.get().scaling.spellExplosionsBreakBlocks = true;
        try {
            release(ana, IGNITE, SpellForms.PROJECTILE, TIER_II, new Vec3(0.5, 1.5, 6));
            server.tick(10);
        } finally {
            MoManaConfig.get().scaling.spellExplosionsBreakBlocks = false;
        }
        assertTrue(level.getBlockState(new BlockPos(0, 1, 6)).isAir());
    }

    @Test
    void aBlastStrikesAroundItsMarkAndSplashesLessTowardsItsEdge() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        Dummy core = mob(level, 1.3, 6.5), edge = mob(level, 2.6, 6.5), outside = mob(level, 3.6, 6.5), home = mob(level, 1.5, 0.5);
        release(ana, PROJECT, SpellForms.BLAST, TIER_I, new Vec3(0.5, 0, 6.5));
        // Checked straight after release with no extra ticks, so the blast's damage lands during
        // the release tick.
        assertTrue(lost(core) > lost(edge) && lost(edge) > 0);
        assertEquals(0, lost(outside) + lost(home) + lost(ana));
    }

    @Test
    void aNovaStrikesAroundTheCasterAndSparesThem() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        // near is about 1.6 blocks from the caster at the origin and far is 8.5 blocks away. The
        // aim point does not matter for a nova.
        Dummy near = mob(server.overworld(), 1.5, 0.5), far = mob(server.overworld(), 8.5, 0.5);
        release(ana, PROJECT, SpellForms.NOVA, TIER_I, new Vec3(0, 1.6, 5));
        assertTrue(lost(near) > 0);
        assertEquals(0, lost(far) + lost(ana));
    }

    // ---- manipulations ----

    @Test
    void extractFreezesTheMobAndFrostsTheGroundWhereFeetSlide() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        Dummy target = mob(level, 0.5, 6.5);
        release(ana, EXTRACT, SpellForms.BLAST, TIER_II, chest(target));
        // Freezing and the affliction are present right after release. The ground frost appears
        // only after the ten ticks that follow.
        assertTrue(target.getTicksFrozen() > 0 && afflicted(target, EXTRACT));
        server.tick(10);
        assertEquals(GroundEffectType.FROZEN, GroundEffects.typeAt(level, new Vec3(1.5, 0, 6.5)));
        Dummy onFrost = mob(level, 1.5, 5.5), onStone = mob(level, -10.5, 5.5);
        // Both mobs get the same push of 0.5 per tick along x.
        onFrost.setDeltaMovement(0.5, 0, 0);
        onStone.setDeltaMovement(0.5, 0, 0);
        server.tick(6);
        // Each side is that mob's distance moved along x from where it started. The mob on frost
        // must slide at least half a block further in six ticks.
        assertTrue(onFrost.getX() - 1.5 > onStone.getX() + 10.5 + 0.5);
    }

    @Test
    void destabilizeOnWetGroundConductsForMoreDamageAndChargesTheGround() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        // Wets the ground around (0.5, 7.5) first. The twenty ticks give the wet field time to
        // form before the test checks conduction.
        release(ana, LIQUEFY, SpellForms.BLAST, TIER_II, new Vec3(0.5, 0, 7.5));
        server.tick(20);
        // wet stands one block from the wet mark; dry stands nine blocks to the west, on plain
        // stone.
        Dummy wet = mob(level, 1.5, 7.5), dry = mob(level, -8.5, 7.5);
        release(ana, DESTABILIZE, SpellForms.BLAST, TIER_I, chest(wet));
        assertTrue(told(ana, "synergy.mo_mana.conduction"));
        assertEquals(GroundEffectType.DESTABILIZED, GroundEffects.typeAt(level, wet.position()));
        server.tick(10);
        release(ana, DESTABILIZE, SpellForms.BLAST, TIER_I, chest(dry));
        assertTrue(lost(wet) > 2 * lost(dry) && lost(dry) > 0);
    }

    @Test
    void liquefyDousesFireWetsTheGroundAndWashesTheMobAwayButWetsNoOpenSky() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        // Aimed 40 blocks up, where no ground lies under the burst. No ground field of any kind
        // may appear.
        release(ana, LIQUEFY, SpellForms.BLAST, TIER_II, new Vec3(0, 40, 6));
        server.tick(10);
        assertTrue(GroundEffects.fields(level).isEmpty());
        // A fire block two blocks from the next mark, which the liquefy burst must put out.
        level.setBlockAndUpdate(new BlockPos(2, 0, 7), Blocks.FIRE.defaultBlockState());
        Dummy target = mob(level, 0.5, 7.5);
        release(ana, LIQUEFY, SpellForms.BLAST, TIER_II, chest(target));
        assertTrue(level.getBlockState(new BlockPos(2, 0, 7)).isAir());
        // The target starts at z 7.5 and must be pushed past 7.6, away from the caster at the
        // origin.
        assertTrue(afflicted(target, LIQUEFY) && target.getZ() > 7.6);
        server.tick(10);
        assertEquals(GroundEffectType.WET, GroundEffects.typeAt(level, new Vec3(2.5, 0, 7.5)));
    }

    @Test
    void condenseHeavesTheMobUpAndProjectDrawsItInward() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        Dummy heaved = mob(server.overworld(), 0.5, 6.5), drawn = mob(server.overworld(), -9.5, 7.5);
        release(ana, CONDENSE, SpellForms.BLAST, TIER_I, chest(heaved));
        server.tick(2);
        // Two ticks after the cast the mob must be above 0.3, lifted off the floor at y 0.
        assertTrue(heaved.getY() > 0.3 && afflicted(heaved, CONDENSE));
        server.tick(10);
        // The project blast is marked two blocks east of drawn, at x -9.5. Moving past -9.3 means
        // drawn was pulled toward the mark.
        release(ana, PROJECT, SpellForms.BLAST, TIER_II, new Vec3(-7.5, 0, 7.5));
        server.tick(2);
        assertTrue(drawn.getX() > -9.3);
    }

    // ---- signature spells and catastrophes ----

    @Test
    void anIgniteBlastAtTierThreeDropsAMeteorOnItsMarkInsteadOfBursting() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        Dummy target = mob(server.overworld(), 0.5, 8.5);
        release(ana, IGNITE, SpellForms.BLAST, TIER_III, chest(target));
        // At release the target is still unhurt, and the single projectile spawns above y 20
        // instead of bursting at the mark.
        assertEquals(0, lost(target));
        assertTrue(projectiles(server.overworld()).get(0).getY() > 20);
        server.tick(40);
        // Forty ticks are enough for the meteor to fall, strike the target and disappear.
        assertTrue(lost(target) > 0 && projectiles(server.overworld()).isEmpty());
    }

    @Test
    void anIgniteNovaAtTierThreeExplodesAroundTheCasterInsteadOfBursting() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        Dummy near = mob(server.overworld(), 1.5, 0.5);
        release(ana, IGNITE, SpellForms.NOVA, TIER_III, new Vec3(0, 1.6, 5));
        assertTrue(lost(near) > 0);
        // The tier III nova hurts the mob but leaves no ignite affliction, which tells its
        // explosion apart from an ordinary ignite nova.
        assertFalse(afflicted(near, IGNITE));
    }

    @Test
    void aFireboltCastDeepInDebtBackfiresOnTheCasterAndLoosesAWildBolt() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        // Seeding the level's random makes the catastrophe roll come out the same on every run.
        server.overworld().random.setSeed(1);
        release(ana, IGNITE, SpellForms.PROJECTILE, 150, new Vec3(0, 1.6, 10));
        assertTrue(told(ana, "message.mo_mana.catastrophe"));
        assertTrue(ana.isOnFire());
        // Two projectiles: the aimed bolt plus the wild one the catastrophe releases.
        assertEquals(2, projectiles(server.overworld()).size());
    }

    @Test
    void theCatastropheChanceRisesWithDebtAndFallsWithResistance() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        double shallow = chance(ana, -20), deep = chance(ana, -60);
        // Half resistance must halve the chance at the same debt, to within 1e-9.
        ana.getAttribute(ManaAttributes.CATASTROPHE_RESISTANCE).setBaseValue(0.5);
        assertTrue(0 < shallow && shallow < deep);
        assertEquals(deep / 2, chance(ana, -60), 1e-9);
        // A cast that leaves mana positive carries no chance at all.
        assertEquals(0, chance(ana, 5));
    }

    /**
     * Builds the spell context directly rather than casting, so the chance can be read for any
     * mana balance after the cast. Here that is an ignite nova costing 50 at tier II.
     */
    static double chance(ServerPlayer caster, double manaAfter) {
        SpellComposition spell = new SpellComposition(IGNITE, SpellForms.NOVA, 50, ManipulationTier.II);
        return CatastropheManager.resolve(new SpellContext(caster.serverLevel(), caster, spell, Vec3.ZERO, new Vec3(0, 0, 1),
                Vec3.ZERO, null, 50, manaAfter, SpellMagnitude.UNIT, 0)).chance();
    }

    // ---- ground, clouds, frost path ----

    @Test
    void burningGroundIgnitesWhatStandsOnItButSparesTheNovasCaster() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        release(ana, IGNITE, SpellForms.NOVA, TIER_II, new Vec3(0, 1.6, 5));
        server.tick(10);
        // The tier II ignite nova leaves burning ground under the caster's own feet.
        assertEquals(GroundEffectType.BURNING, GroundEffects.typeAt(server.overworld(), ana.position()));
        Dummy walker = mob(server.overworld(), 1.5, 0.5);
        // Waits exactly one burning pulse after the walker arrives. The caster stands on the same
        // ground but must not catch fire.
        server.tick(MoManaConfig.get().groundEffects.burningPulseTicks);
        assertTrue(walker.isOnFire() && afflicted(walker, IGNITE));
        assertFalse(ana.isOnFire());
    }

    @Test
    void aBlizzardFreezesAndSlowsWhatIsUnderItAndADownpourSoaksIt() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        // The two tier III marks are ten blocks apart along x, so each mob is under only one
        // cloud.
        release(ana, EXTRACT, SpellForms.BLAST, TIER_III, new Vec3(0.5, 0, 8.5));
        server.tick(10);
        release(ana, LIQUEFY, SpellForms.BLAST, TIER_III, new Vec3(-9.5, 0, 8.5));
        Dummy frozen = mob(server.overworld(), 1.5, 8.5), soaked = mob(server.overworld(), -10.5, 8.5);
        // Waits one cloud pulse after the mobs are placed.
        server.tick(MoManaConfig.get().groundEffects.cloudPulseTicks);
        assertTrue(frozen.getTicksFrozen() > 0 && frozen.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && afflicted(frozen, EXTRACT));
        // The soaked mob gains the liquefy affliction but not extract's, so the blizzard must not
        // reach it.
        assertTrue(afflicted(soaked, LIQUEFY) && !afflicted(soaked, EXTRACT));
    }

    @Test
    void anExtractBoltAtTierThreeRushesTheCasterAlongAFrostPath() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        release(ana, EXTRACT, SpellForms.PROJECTILE, TIER_III, new Vec3(0, 1.6, 10));
        // Frost appears at z 2.5, between the caster and the aim, already in the release tick.
        assertEquals(GroundEffectType.FROZEN, GroundEffects.typeAt(server.overworld(), new Vec3(0.5, 0, 2.5)));
        server.tick(3);
        // Within three ticks the caster has moved past z 2 and the bolt is gone.
        assertTrue(ana.getZ() > 2 && projectiles(server.overworld()).isEmpty());
    }

    // ---- dripstone and conjured structures ----

    @Test
    void aCondenseBlastUnderAStoneCeilingHangsSpikesThatFallAndRingsSpikesThatGore() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        // A stone ceiling at y 4. Spikes that hang from it occupy y 3.
        fill(level, new BlockPos(-12, 4, -12), new BlockPos(12, 4, 12), Blocks.STONE.defaultBlockState());
        Dummy gored = mob(level, 0.5, 7.5);
        release(ana, CONDENSE, SpellForms.BLAST, TIER_II, new Vec3(0.5, 0, 0.5));
        server.tick(20);
        // Spikes are hanging at y 3, and the mob 7.5 blocks from the mark is hurt by the ring of
        // ground spikes.
        assertTrue(dripstone(level, 3) > 0);
        assertTrue(lost(gored) > 0);
        server.tick(200);
        // After 200 more ticks no dripstone remains either hanging at y 3 or standing on the floor
        // at y 0.
        assertEquals(0, dripstone(level, 3) + dripstone(level, 0));
    }

    static long dripstone(ServerLevel level, int y) {
        // Counts the mod's dripstone blocks at one height among all blocks the level holds.
        return level.blocks().entrySet().stream().filter(e -> e.getKey().getY() == y && e.getValue().is(ModBlocks.DRIPSTONE.get())).count();
    }

    @Test
    void conjuredSpikesGiveBackTheGrassTheyReplacedEvenAfterAReloadButNotABlockChangedSince() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        // Covers y 0 with short grass, so ground spikes replace grass blocks.
        fill(level, new BlockPos(-6, 0, -6), new BlockPos(6, 0, 6), Blocks.SHORT_GRASS.defaultBlockState());
        release(ana, CONDENSE, SpellForms.BLAST, TIER_II, new Vec3(0.5, 0, 6.5));
        server.tick(8);
        // Both positions lie on the spike ring around the mark (0.5, 6.5): one 2.5 blocks toward
        // the caster, the other 1.5 blocks beyond the mark.
        BlockPos spiked = new BlockPos(0, 0, 4), changed = new BlockPos(0, 0, 8);
        assertTrue(level.getBlockState(spiked).is(ModBlocks.DRIPSTONE.get()) && level.getBlockState(changed).is(ModBlocks.DRIPSTONE.get()));
        // Changing one spiked block before saving means restoring grass there would overwrite a
        // newer block.
        level.setBlockAndUpdate(changed, Blocks.GRAVEL.defaultBlockState());
        MinecraftServer reloaded = TestHost.server();
        // A fresh server loads the saved level, so the grass can only come back from what was
        // saved.
        reloaded.overworld().load(level.save());
        reloaded.tick(100);
        assertTrue(reloaded.overworld().getBlockState(spiked).is(Blocks.SHORT_GRASS));
        // The gravel placed after the spike is kept, not replaced by the grass it once displaced.
        assertTrue(reloaded.overworld().getBlockState(changed).is(Blocks.GRAVEL));
    }

    // ---- slams and afflictions ----

    @Test
    void aMobFlungIntoAWallIsSlammed() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        // A stone wall at z 6. walled stands between the caster and the wall, while open stands
        // behind the caster with nothing in its way.
        fill(server.overworld(), new BlockPos(-3, 0, 6), new BlockPos(3, 3, 6), Blocks.STONE.defaultBlockState());
        Dummy walled = mob(server.overworld(), 0.5, 1.5), open = mob(server.overworld(), 0.5, -1.5);
        release(ana, MOBILIZE, SpellForms.NOVA, TIER_I, new Vec3(0, 1.6, 5));
        server.tick(5);
        // Hitting the wall must cost the mob more than five health beyond the fling alone.
        assertTrue(lost(walled) > lost(open) + 5);
    }

    @Test
    void aFrozenGroundSlamThatHitsNothingLeavesTheNextSlamUnboosted() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        ServerLevel level = server.overworld();
        // Frost around (0.5, 6.5), where flung is then placed.
        release(ana, EXTRACT, SpellForms.BLAST, TIER_II, new Vec3(0.5, 0, 6.5));
        server.tick(10);
        Dummy flung = mob(level, 1.5, 6.5);
        ana.teleportTo(1.5, 0, 5);
        release(ana, MOBILIZE, SpellForms.NOVA, TIER_I, new Vec3(1.5, 1.6, 10));
        // Waits out the slam window plus ten ticks, so the first fling's slam chance is over.
        server.tick(MoManaConfig.get().scaling.slamWindowTicks + 10);

        // A second stone wall at z 6, set west of the frost. The caster and the mob move to face
        // it, and the mob's velocity is cleared.
        fill(level, new BlockPos(-13, 0, 6), new BlockPos(-8, 3, 6), Blocks.STONE.defaultBlockState());
        ana.teleportTo(-10.5, 0, 0.5);
        flung.teleportTo(-10.5, 0, 1.5);
        flung.setDeltaMovement(Vec3.ZERO);
        float before = flung.getHealth();
        release(ana, MOBILIZE, SpellForms.NOVA, TIER_I, new Vec3(-10.5, 1.6, 5));
        server.tick(5);
        // The second slam hurts by more than five but brings no shatter message, so the earlier
        // frozen ground left no boost behind.
        assertTrue(before - flung.getHealth() > 5);
        assertFalse(told(ana, "synergy.mo_mana.shatter"));
    }

    @Test
    void anAfflictionKeepsHurtingAndIsSavedWithTheMob() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        Dummy target = mob(server.overworld(), 1.5, 0.5);
        release(ana, PROJECT, SpellForms.NOVA, TIER_I, new Vec3(0, 1.6, 5));
        // A new mob loaded from the target's saved NBT must carry the affliction too.
        Dummy copy = new Dummy(Dummy.TYPE, server.overworld());
        copy.load(target.saveWithoutId(new CompoundTag()));
        assertTrue(afflicted(copy, PROJECT));
        float afterHit = target.getHealth();
        server.tick(25);
        // The affliction keeps hurting after the first hit and is gone within 25 ticks.
        assertTrue(target.getHealth() < afterHit);
        assertFalse(afflicted(target, PROJECT));
    }

    // ---- configuration ----

    @Test
    void aRunesOutputOverrideWidensItsSpell() {
        MinecraftServer server = TestHost.server();
        ServerPlayer ana = caster(server);
        Dummy beyond = mob(server.overworld(), 4.5, 0.5);
        release(ana, PROJECT, SpellForms.NOVA, TIER_I, new Vec3(0, 1.6, 5));
        assertEquals(0, lost(beyond));
        server.tick(10);
        // Multiplies the project rune's output by three, which widens the nova enough to reach the
        // mob. The override is cleared in finally even if the cast throws.
        MoManaConfig.get().tiers.outputOverrides.put("project", 3.0);
        try {
            release(ana, PROJECT, SpellForms.NOVA, TIER_I, new Vec3(0, 1.6, 5));
        } finally {
            MoManaConfig.get().tiers.outputOverrides.clear();
        }
        assertTrue(lost(beyond) > 0);
    }
}
