package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheResult;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaBridge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The single, authoritative spell-resolution path.
 *
 * <p>Resolution is deliberately <em>tolerant</em>: casting into debt is allowed (up to the
 * {@link dev.solbevan.mo_mana.config.MoManaConfig.Casting overdraw limit}) and instead exposes the
 * caster to {@link CatastropheManager catastrophe} risk. The stages:
 *
 * <ol>
 *   <li>gate on the caster's state, foreign-resource debt and the overdraw limit;</li>
 *   <li>resolve the target;</li>
 *   <li>spend mana (incurring debt if needed);</li>
 *   <li>build context, cast, roll for catastrophe, and notify.</li>
 * </ol>
 */
public final class SpellResolver {

    /** Why a cast was refused before anything resolved. */
    public enum Rejection {
        UNKNOWN_MANIPULATION,
        UNKNOWN_FORM,
        INVALID_MANA,
        EXCEEDS_OVERDRAW,
        NOT_ALLOWED_TO_CAST,
        NOTHING_PREPARED,
        ON_COOLDOWN,
        /**
         * Casting into debt is blocked by configuration. Only enforced while the RPG-resource bridge
         * is deferred to a foreign provider — that provider has no debt notion, so without this gate
         * the server would silently grant its own debt as a safety net while the RPG mod
         * believes the cast cost nothing. Standalone, debt is granted deliberately and this never fires.
         */
        IN_DEBT
    }

    /**
     * The result of a resolution attempt. {@code catastrophe} is present only when the cast was
     * accepted.
     *
     * @param rejection the reason a cast was refused, or {@code null} on success
     */
    public record Outcome(boolean success, @Nullable Rejection rejection, @Nullable CatastropheResult catastrophe) {
        public static Outcome rejected(Rejection reason) {
            return new Outcome(false, reason, null);
        }
    }

    private SpellResolver() {}

    /**
     * Resolves the spell the given player currently has prepared. The mana cost to commit comes
     * from the spell composition itself ({@link PreparedSpell#committedMana()}).
     *
     * @param clientTarget the position the client believes it is aiming at, as a hint only
     *                     ({@code null} for senseless casts). It is validated against the
     *                     server-computed ray target and never used as a bare source of truth.
     */
    public static Outcome resolve(
            ServerPlayer caster, PreparedSpell spell, @Nullable Vec3 clientTarget
    ) {
        RuneDefinition rune = spell.rune();
        ManaManipulation manipulation = rune.manipulation();
        SpellForm form = spell.form();
        double requestedMana = spell.committedMana();

        // --- Stage 1: gates -------------------------------------------------
        if (!canCast(caster)) {
            return Outcome.rejected(Rejection.NOT_ALLOWED_TO_CAST);
        }
        ManaData mana = ManaManager.of(caster);
        // A foreign resource can't be drained into debt, so a cast you can't pay for must be
        // refused up front.
        if (ManaCompat.deferred()
                && MoManaConfig.get().compat.blockCastingInDebt
                && !RpgManaBridge.canAfford(caster, requestedMana)) {
            // Only reached when the foreign provider is active and the config blocks debt;
            // standalone casting goes on to the overdraw check.
            return Outcome.rejected(Rejection.IN_DEBT);
        }
        // Checked before targeting or spending, so a refused cast changes no mana and computes no
        // target.
        if (!ManaManager.canCommit(caster, requestedMana)) {
            return Outcome.rejected(Rejection.EXCEEDS_OVERDRAW);
        }

        ServerLevel world = (ServerLevel) caster.level();

        // --- Stage 2: targeting --------------------------------------------
        Vec3 origin = caster.getEyePosition();
        Vec3 direction = caster.getViewVector(1.0F).normalize();
        Targeting targeting = resolveTarget(world, caster, origin, direction, clientTarget);

        // --- Stage 3: spend mana (may incur debt) --------------------------
        double manaBefore = mana.getCurrentMana();
        // The commit is capped at what the caster may spend including overdraw; the composition
        // below uses this capped amount, and so does the tier unless a recast locked it.
        double committed = Math.min(requestedMana, mana.getMaximumCastableMana());
        mana.spend(committed);
        double manaAfter = mana.getCurrentMana();

        // --- Stage 4: context + cast ---------------------------------------
        ManipulationTier tier = spell.isRecast() ? spell.lockedTier()
                : TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(committed);
        SpellComposition composition = new SpellComposition(rune, form, committed, tier);
        SpellMagnitude magnitude = SpellMagnitude.of(caster, manipulation, tier);
        SpellContext context = new SpellContext(
                world, caster, composition, origin, direction, targeting.position(), targeting.entity(),
                manaBefore, manaAfter, magnitude, world.getGameTime());

        // A registered behaviour takes precedence; the form is the fallback.
        boolean manifested = SpellBehaviourRegistry.tryCast(context) || form.cast(context);

        // --- Stage 5: catastrophe roll -------------------------------------
        CatastropheResult catastrophe = CatastropheManager.resolve(context);

        // --- Stage 6: feedback ---------------------------------------------
        announce(caster, context, catastrophe);

        // A cast that spent mana but did not manifest still returns no rejection, with success
        // false and a catastrophe result present.
        return new Outcome(manifested, null, catastrophe);
    }

    /** A caster cannot cast while dead or in spectator. */
    private static boolean canCast(ServerPlayer caster) {
        return caster.isAlive() && !caster.isSpectator();
    }

    /** A target resolved server-side: a position and, when it is an entity, that entity too. */
    private record Targeting(Vec3 position, @Nullable Entity entity) {}

    /**
     * Resolves the cast target server-side: a block ray, then an entity search along the same
     * segment, limited by the block hit's distance so a nearer entity wins. The client's
     * {@code clientTarget} is accepted only within a configured tolerance of the server result,
     * so the client never dictates where the spell lands.
     */
    private static Targeting resolveTarget(
            ServerLevel world, ServerPlayer caster, Vec3 origin, Vec3 direction, @Nullable Vec3 clientTarget
    ) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // The ray length is the configured target range; a miss takes the far end of the ray as
        // the target point.
        Vec3 end = origin.add(direction.scale(cfg.targetRange));

        HitResult blockHit = world.clip(new ClipContext(
                origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        Vec3 point = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();

        // The box spans the whole segment, padded one block so entities whose hitboxes poke into
        // the ray are still considered.
        AABB searchBox = new AABB(origin, point).inflate(1.0);
        // The squared block-hit distance is the search limit, so entities behind a wall are
        // ignored and a nearer entity wins.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                caster, origin, point, searchBox,
                entity -> !entity.isSpectator() && entity.isAlive() && entity.isPickable(),
                point.distanceToSqr(origin));

        Entity entity = null;
        if (entityHit != null) {
            entity = entityHit.getEntity();
            point = entityHit.getLocation();
        }

        // The client's claimed target is a *hint*, never an authority: it is only honoured when it
        // lies within the validation tolerance of the server-computed point.
        if (clientTarget != null && clientTarget.closerThan(point, cfg.targetValidationTolerance)) {
            point = clientTarget;
        }
        return new Targeting(point, entity);
    }

    /** Sends the owner-facing chat messages and the cast-feedback packet for the resolved cast. */
    private static void announce(ServerPlayer caster, SpellContext context, CatastropheResult catastrophe) {
        ServerLevel world = context.world();
        // Debt is read from the context built from the actual mana spent, so it reflects the
        // capped commit.
        double debt = context.manaDebt();

        if (catastrophe.occurred()) {
            // The backlash sound is played for everyone nearby, not just the caster.
            world.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                    ModSounds.CATASTROPHE, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Some catastrophes have no description; they still play the sound and send feedback,
            // but print no chat line.
            if (catastrophe.description() != null) {
                Component header = Component.translatable("message.mo_mana.catastrophe")
                        .withStyle(ChatFormatting.DARK_RED);
                caster.displayClientMessage(
                        Component.empty().append(header).append(Component.literal(" ")).append(
                                catastrophe.description().copy().withStyle(ChatFormatting.RED)),
                        false);
            }
        } else if (debt > 0.0) {
            // The debt warning appears only when no catastrophe occurred, with debt and chance
            // rounded to whole numbers, e.g. 37.6 debt at 0.124 chance reads "38" and "12%".
            Component warning = Component.translatable(
                    "message.mo_mana.in_debt",
                    String.format("%.0f", debt),
                    String.format("%.0f%%", catastrophe.chance() * 100.0))
                    .withStyle(ChatFormatting.GOLD);
            // The second argument true sends it to the action bar rather than chat.
            caster.displayClientMessage(warning, true);
        }

        // The feedback packet is sent on every accepted cast, catastrophe or not.
        MoManaNetworking.sendCastFeedback(caster, catastrophe.occurred()
                ? MoManaNetworking.FEEDBACK_CATASTROPHE
                : MoManaNetworking.FEEDBACK_SUCCESS);
    }
}
