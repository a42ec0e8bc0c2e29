/*
 * Exercises summoned creatures on a running TestHost server. summoner prepares a player on a stone
 * floor who knows Ignite. cast sends the composition payloads for a Summon, waits out the cast
 * cooldown and lists the player's summons, and order sends an order payload. Assertions then run
 * server ticks and check position, target, order state, hold post and removal through the Summons
 * queries. Tests that change conjuration config put the value back in a finally block.
 */
package dev.solbevan.mo_mana.entity;

import static dev.solbevan.mo_mana.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.solbevan.mo_mana.TestHost;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.OrderSummonC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.ReleaseSpellC2SPayload;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Summons: a Summon cast conjures them; ticks run their goals; the player's order payloads command them. */
class SummonsTest {

    /** A plain hostile mob with no goals of its own. */
    static final class Ghoul extends Monster {
        /**
         * Built by hand at 0.6 by 1.9 blocks, with the Monster category.
         */
        static final EntityType<Ghoul> TYPE = EntityType.Builder.<Ghoul>of(Ghoul::new, MobCategory.MONSTER).sized(0.6F, 1.9F).build("ghoul");

        static {
            // A LivingEntity builds its attribute map from DefaultAttributes when it is
            // constructed, so this static block must register them before the first Ghoul is made.
            DefaultAttributes.put(TYPE, Monster.createMonsterAttributes().build());
        }

        Ghoul(EntityType<Ghoul> type, Level level) {
            super(type, level);
        }
    }

    /** A joined player who knows Ignite, standing on a stone strip along x. */
    static ServerPlayer summoner(MinecraftServer server, String name) {
        ServerPlayer player = TestHost.join(server, name);
        // This lays stone at y = -1 over x from -8 to 64 and z from -8 to 8, so walking and
        // pathing have ground even at the far teleports (x 60) the tests use.
        for (int x = -8; x <= 64; x++) {
            for (int z = -8; z <= 8; z++) player.level().setBlockAndUpdate(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState());
        }
        // The rune is unlocked straight through RuneKnowledgeManager, not through a console
        // command.
        RuneKnowledgeManager.of(player).unlockRune(RuneDefinitions.IGNITE);
        server.tick(20);
        return player;
    }

    /** Composes, prepares and releases an Ignite Summon with this much mana; returns the caster's summons. */
    static List<Mob> cast(ServerPlayer player, double mana) {
        // Begin and prepare share composition id 7, which ties them into one cast.
        send(player, new BeginCompositionC2SPayload(7, false));
        send(player, new PrepareSpellC2SPayload(7, RuneDefinitions.IGNITE.id(), SpellForms.SUMMON.id(), mana));
        send(player, new ReleaseSpellC2SPayload(null));
        // Waiting the configured cooldown means a second cast in the same test starts after it has
        // passed.
        player.server.tick(MoManaConfig.get().casting.castCooldownTicks);
        // This lists every summon of the caster in the level, including ones from earlier casts,
        // so later calls return the older mobs as well.
        return Summons.summonsOf(player.serverLevel(), player.getUUID());
    }

    static void order(ServerPlayer player, SummonCommand command, int targetId) {
        // Every call passes summon id 0 and true; the ownership test sends its own payload with a
        // named summon id and false.
        send(player, new OrderSummonC2SPayload(0, command.ordinal(), targetId, true));
    }

    static String lastMessage(ServerPlayer player) {
        // This is the rendered text of the newest message, unlike CompatTest and ItemsTest, which
        // read translation keys.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void aSummonCastConjuresCreaturesOfItsTierAndManipulationNamedAfterTheCaster() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        ManaData mana = ManaManager.of(ana);
        List<Mob> summons = cast(ana, 40);

        assertFalse(summons.isEmpty());
        for (Mob mob : summons) {
            ConjuredEntity conjured = (ConjuredEntity) mob;
            assertEquals(RuneDefinitions.IGNITE, conjured.rune());
            // The expected tier comes from thresholds built from the caster's own max mana and
            // efficiency, applied to the 40 committed.
            assertEquals(TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(40), conjured.tier());
            assertEquals("Ana's Ignite Summon", mob.getName().getString());
            // Persistence keeps the mob from despawning when no player is near.
            assertTrue(mob.isPersistenceRequired());
        }
    }

    @Test
    void castingBeyondTheCapDismissesTheOldestSummons() {
        // A cap of 1 forces the second cast to dismiss the first summon. The finally block
        // restores 6.
        MoManaConfig.get().conjuration.maxSummonsPerPlayer = 1;
        try {
            ServerPlayer ana = summoner(TestHost.server(), "Ana");
            Mob first = cast(ana, 10).get(0);
            // The second cast is meant to remove the first mob, so the list holds only the new
            // one.
            List<Mob> now = cast(ana, 10);

            assertEquals(1, now.size());
            assertTrue(first.isRemoved());
            assertNotSame(first, now.get(0));
        } finally {
            MoManaConfig.get().conjuration.maxSummonsPerPlayer = 6;
        }
    }

    @Test
    void summonsFollowTheirSummonerAndAreYankedAlongWhenFarBehind() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        Mob summon = cast(ana, 10).get(0);

        ana.teleportTo(20, 0, 0);
        ana.server.tick(60);
        // After 60 ticks with the summoner 20 blocks away, the summon should have walked to within
        // 5 blocks.
        assertTrue(summon.distanceTo(ana) < 5, "walked back: " + summon.distanceTo(ana));

        ana.teleportTo(60, 0, 0);
        // Two ticks is too short to walk about 40 blocks, so coming within 4 blocks shows the
        // summon was moved to the summoner directly.
        ana.server.tick(2);
        assertTrue(summon.distanceTo(ana) < 4, "pulled along: " + summon.distanceTo(ana));
    }

    @Test
    void summonsDefendTheirSummonerFromAnAttacker() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        ServerPlayer bob = TestHost.join(ana.server, "Bob");
        bob.teleportTo(8, 0, 0);
        Mob summon = cast(ana, 10).get(0);

        // Bob attacking Ana is what makes the summon pick him as its target, and 60 ticks give it
        // time to reach him and strike.
        ana.hurt(new DamageSources(ana.level().registryAccess()).playerAttack(bob), 1.0F);
        ana.server.tick(60);

        assertSame(bob, summon.getTarget());
        assertTrue(bob.getHealth() < bob.getMaxHealth(), "bob's health " + bob.getHealth());
    }

    @Test
    void summonsHuntDownANearbyMonster() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        cast(ana, 10);
        Ghoul ghoul = new Ghoul(Ghoul.TYPE, ana.level());
        ghoul.moveTo(6, 0, 3);
        ana.level().addFreshEntity(ghoul);

        // The loop stops once the ghoul dies, with a limit of 400 ticks in case it never does.
        for (int i = 0; i < 400 && ghoul.isAlive(); i++) ana.server.tickServer();

        assertFalse(ghoul.isAlive());
    }

    @Test
    void summonsDisperseWhenTheirLifetimeEnds() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        Mob summon = cast(ana, 10).get(0);

        // This ticks exactly the remaining lifetime, read through the SummonedEntity view of the
        // mob.
        ana.server.tick(((SummonedEntity) summon).mo_mana$getRemainingTicks());

        assertTrue(summon.isRemoved());
        // Full health shows the mob was removed by expiry rather than killed, and it also gives no
        // experience.
        assertEquals(summon.getMaxHealth(), summon.getHealth());
        assertTrue(Summons.summonsOf(ana.serverLevel(), ana.getUUID()).isEmpty());
        assertFalse(summon.shouldDropExperience());
    }

    @Test
    void holdKeepsThePostAndWalksBackToIt() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        Mob summon = cast(ana, 10).get(0);

        order(ana, SummonCommand.HOLD, 0);
        assertTrue(lastMessage(ana).startsWith("Order given: Hold"), lastMessage(ana));
        BlockPos post = Summons.holdPosOf(summon);
        ana.teleportTo(30, 0, 0);
        // With Ana 30 blocks off and the summon six blocks from its post, only the hold order can
        // bring it back within 2 blocks (distance squared 4) of the block centre.
        summon.teleportTo(post.getX() + 6.5, post.getY(), post.getZ() + 0.5);
        ana.server.tick(40);

        assertTrue(summon.distanceToSqr(post.getX() + 0.5, post.getY(), post.getZ() + 0.5) <= 4, summon.toString());
    }

    @Test
    void aFollowingSummonStopsWhenItsSummonerTurnsSpectator() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        Mob summon = cast(ana, 10).get(0);
        ana.teleportTo(20, 0, 0);
        // Five ticks let the summon start following before the summoner changes mode.
        ana.server.tick(5);

        ana.setSpectator(true);
        ana.teleportTo(60, 0, 0);
        ana.server.tick(20);

        // Still being over 40 blocks away shows the summon neither walked after nor was pulled to
        // a spectator.
        assertTrue(summon.distanceTo(ana) > 40, summon.toString());
    }

    @Test
    void focusAttacksTheChosenTargetThenFallsBackToFollow() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        ServerPlayer bob = TestHost.join(ana.server, "Bob");
        bob.teleportTo(6, 0, 0);
        Mob summon = cast(ana, 10).get(0);

        order(ana, SummonCommand.FOCUS, bob.getId());
        assertEquals(SummonOrder.FOCUS, Summons.orderOf(summon));
        // The loop ticks until Bob dies, at most 600 ticks. One more tick then lets the order fall
        // back to FOLLOW once the target is gone.
        for (int i = 0; i < 600 && bob.isAlive(); i++) ana.server.tickServer();
        ana.server.tickServer();

        assertFalse(bob.isAlive());
        assertEquals(SummonOrder.FOLLOW, Summons.orderOf(summon));
    }

    @Test
    void recallTeleportsFarSummonsBackAndFollows() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        Mob summon = cast(ana, 10).get(0);
        order(ana, SummonCommand.HOLD, 0);
        ana.teleportTo(40, 0, 0);

        // Recall takes effect inside the payload handling, with no tick in between: the summon is
        // within 2 blocks, follows, and has no post.
        order(ana, SummonCommand.RECALL, 0);

        assertTrue(summon.distanceTo(ana) < 2, summon.toString());
        assertEquals(SummonOrder.FOLLOW, Summons.orderOf(summon));
        assertNull(Summons.holdPosOf(summon));
    }

    @Test
    void ordersAreRefusedForAnotherPlayersSummonABadFocusOrNoSummons() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        ServerPlayer bob = TestHost.join(ana.server, "Bob");
        Mob summon = cast(ana, 10).get(0);

        // Bob names Ana's summon by its entity id, which is refused as not his.
        send(bob, new OrderSummonC2SPayload(summon.getId(), SummonCommand.HOLD.ordinal(), 0, false));
        assertEquals("That summon is not yours.", lastMessage(bob));
        // Bob owns no summons, so a command without a summon id is refused for that reason.
        order(bob, SummonCommand.RECALL, 0);
        assertEquals("You have no summons to order.", lastMessage(bob));
        // The summoner herself, her own summon and -1, which names no entity, are each refused as
        // focus targets. None of them changes the order from FOLLOW.
        for (int target : new int[] {ana.getId(), summon.getId(), -1}) {
            order(ana, SummonCommand.FOCUS, target);
            assertEquals("That cannot be a focus target.", lastMessage(ana));
        }
        assertEquals(SummonOrder.FOLLOW, Summons.orderOf(summon));
    }

    @Test
    void orderPostAndSummonerSurviveASaveAndLoad() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        ServerLevel level = ana.serverLevel();
        Mob summon = cast(ana, 10).get(0);
        order(ana, SummonCommand.HOLD, 0);
        BlockPos post = Summons.holdPosOf(summon);
        // The tag is taken and the original discarded, so only the reloaded copy is in the level.
        CompoundTag saved = summon.saveWithoutId(new CompoundTag());
        summon.discard();

        // A new entity of the registered type is loaded from the tag and then added, as happens
        // when a chunk loads.
        ConjuredEntity back = ModEntities.CONJURED.get().create(level);
        back.load(saved);
        level.addFreshEntity(back);

        assertTrue(Summons.isSummonOf(back, ana.getUUID()));
        assertEquals(SummonOrder.HOLD, Summons.orderOf(back));
        assertEquals(post, Summons.holdPosOf(back));
        back.teleportTo(post.getX() + 6.5, post.getY(), post.getZ() + 0.5);
        ana.server.tick(40);
        // The same hold check as in the earlier test passes on the reloaded copy, so the post
        // survives the round trip.
        assertTrue(back.distanceToSqr(post.getX() + 0.5, post.getY(), post.getZ() + 0.5) <= 4, back.toString());
    }

    @Test
    void summonsNeverTargetOrHurtTheirSummonerOrFellowSummons() {
        ServerPlayer ana = summoner(TestHost.server(), "Ana");
        ServerPlayer bob = TestHost.join(ana.server, "Bob");
        // The first cast's summon stays, so the second cast returns two mobs of Ana's.
        cast(ana, 10);
        List<Mob> mine = cast(ana, 10);
        Mob a = mine.get(0);
        Mob b = mine.get(1);
        RuneKnowledgeManager.of(bob).unlockRune(RuneDefinitions.IGNITE);
        Mob bobs = cast(bob, 10).get(0);

        // Targeting the summoner and then a fellow summon is ignored, leaving no target. Another
        // player's summon is accepted.
        a.setTarget(ana);
        a.setTarget(b);
        assertNull(a.getTarget());
        a.setTarget(bobs);
        assertSame(bobs, a.getTarget());
        // An attack on the summoner reports no hit and leaves her at full health.
        assertFalse(a.doHurtTarget(ana));
        assertEquals(ana.getMaxHealth(), ana.getHealth());

        a.setTarget(null);
        // Ana herself hurts b, and a must still not take b, a fellow summon, as its target.
        b.hurt(new DamageSources(ana.level().registryAccess()).playerAttack(ana), 1.0F);
        ana.server.tick(5);
        assertNotSame(b, a.getTarget());

        // With summonsCanHurtSummoner on, the summoner stops counting as friendly while fellow
        // summons still do. The finally block sets it back to false.
        MoManaConfig.get().conjuration.summonsCanHurtSummoner = true;
        try {
            assertFalse(Summons.isFriendly(a, ana));
            assertTrue(Summons.isFriendly(a, b));
        } finally {
            MoManaConfig.get().conjuration.summonsCanHurtSummoner = false;
        }
    }
}
