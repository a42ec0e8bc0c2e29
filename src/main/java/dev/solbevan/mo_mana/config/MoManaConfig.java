package dev.solbevan.mo_mana.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.compat.ForeignSpellPower;
import dev.solbevan.mo_mana.rune.RuneAdvancements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All tunable knobs in one object so server admins and modpack authors don't
 * have to hand-edit code. Persisted to `config/mo_mana.json`; edit the values
 * there and restart.
 */
public final class MoManaConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static MoManaConfig INSTANCE = new MoManaConfig();

    /** This installation's own values, kept aside while a connected client plays on server settings. */
    private static MoManaConfig local = INSTANCE;

    /**
     * Whether {@link #INSTANCE} currently holds the connected server's values rather than this
     * installation's own. Every balance-affecting setting lives in this object, so swapping the
     * whole thing is what makes the server authoritative.
     */
    private static boolean serverAuthoritative;

    /** Config shape version the file was written with; {@link #migrate()} brings older ones forward. */
    public int configVersion = 0;

    private static final int CURRENT_VERSION = 2;

    /** Mana pool, regeneration and debt. */
    public Mana mana = new Mana();

    /** How spells are drawn and held. */
    public Casting casting = new Casting();

    /** What power you commit versus what it buys. */
    public Tiers tiers = new Tiers();

    /** How runes are unlocked. */
    public Progression progression = new Progression();

    /** Summons under a player's control. */
    public Conjuration conjuration = new Conjuration();

    /** Hazards left where spells land, and what they do to anything that steps in. */
    public GroundEffects groundEffects = new GroundEffects();

    /** Tattoo capacity, sources and bonus tracks. */
    public Tattoos tattoos = new Tattoos();

    /** Cooperation with other magic mods. */
    public Compat compat = new Compat();

    /** Reference spell power and each spell's emphasis. */
    public Magnitude magnitude = new Magnitude();

    /** The arithmetic that turns emphasis and power into a spell. */
    public Scaling scaling = new Scaling();

    /** Dripstone Cavern's rain of spikes. */
    public Dripstone dripstone = new Dripstone();

    /** What an unreadable or rejected cast costs. */
    public Catastrophe catastrophe = new Catastrophe();

    /** Mana pool, regeneration and debt. */
    public static final class Mana {
        /** Baseline max mana for a player without adventure-module progression. */
        public double defaultMaxMana = 100.0;
        /** Passive regen in mana/sec without adventure-module progression. */
        public double defaultManaRegenPerSecond = 2.0;
        /** Maximum debt (overcast depth) as mana-pool equivalent. */
        public double defaultMaxManaDebt = 80.0;
        /** Mana pool efficiency for cost computation. */
        public double defaultManaEfficiency = 1.0;
        /** 0..1 fraction of catastrophe severity mitigated. */
        public double defaultCatastropheResistance = 0.0;

        /**
         * When another mod owns the max mana pool, scale this mod's flat mana values by
         * {@code poolMax / poolScalingReferenceMaxMana} so every mana feature stays
         * proportional to the pool the player actually has.
         */
        public boolean scaleFlatManaValuesWithPool = true;

        /** The pool size the base mana values above are tuned for. */
        public double poolScalingReferenceMaxMana = 100.0;

        /** Whether mana regeneration pauses while a spell is pending. */
        public boolean freezeRegenWhileSpellPending = true;

        /**
         * Regeneration also holds off after a cast, not only while a spell is pending — so
         * mana spent casting (and overcast debt) starts returning only once the caster is
         * no longer casting. (Default one second at 20 ticks per second.)
         */
        public int regenDelayTicksAfterCast = 20;

        /** How much faster debt burns than the pool refills. */
        public double debtRegenMultiplier = 1.0;

        /** Mana restored to a player on death. */
        public double manaOnDeath = 0.0;

        /**
         * Whether the adventure-module charge resets to 0 on death. On by default; turn off
         * to carry charge over.
         */
        public boolean resetManaOnDeath = true;

        /** Charge a Lesser Mana Potion restores. */
        public double lesserManaPotionRestore = 80.0;

        /** Charge a Greater Mana Potion restores. */
        public double greaterManaPotionRestore = 160.0;

    }

    /** The shape of throwing a spell. */
    public static final class Casting {
        // Sweeps per second the inner pressure dip travels around the meter, so a cast lasts
        // maxTiers/sweeps seconds — keep it slow enough to time a pen stroke. ~0.55/s ≈ 5.4s.
        public double meterSweepsPerSecond = 0.55;

        // Share of the meter's base bar taken by the Tier I band.
        public double meterTierOneBandShare = 0.222;

        // Share of the meter's base bar taken by the Tier II band.
        public double meterTierTwoBandShare = 0.333;

        /**
         * Tablet pen stylus pressure scaling. 1.0 is neutral; >1 amplifies small
         * differences, <1 flattens them.
         */
        public double penSensitivity = 1.0;

        /** Tolerance when matching a drawn stroke against a rune's shape. */
        public double runeRecognitionTolerance = 0.22;

        /** How strictly a drawn command must match before it is accepted. */
        public double commandRecognitionStrictness = 0.7;

        /** Whether a rune drawn in reverse still counts. */
        public boolean allowReversedRunes = true;

        /**
         * Whether a rune that would not read is offered again before the cast fails;
         * false releases at once.
         */
        public boolean retryOnFailedRune = true;

        /** The longest a cast may run (milliseconds) before it is released by itself. */
        public long maxCastDurationMs = 30_000L;

        /** Ticks a gesture is ignored for after the previous one settles. */
        public int castCooldownTicks = 10;

        /** Grace distance (blocks) allowed when validating a cast's target against its range. */
        public double targetValidationTolerance = 4.0;

        /**
         * Whether dying clears a prepared spell (default true). Turn off to let a prepared
         * spell survive death.
         */
        public boolean clearPreparedSpellOnDeath = true;

        /**
         * How long a prepared spell may be held before it expires (ticks; 20 = 1 second).
         * 0 disables the clock.
         */
        public int preparedSpellLifetimeTicks = 0;

        /** Whether aimed spells may land on the caster. */
        public boolean selfHarmFromAimedSpells = true;

        /** Maximum range (blocks) at which a spell can pick its target. */
        public double targetRange = 48.0;

        /**
         * Whether a recast leaves a spell unconsumed, loaded on the pen, to be sent again at an
         * escalated power tier or a different aim point.
         */
        public boolean allowRecast = true;

        /** Extra cost added for each recast in a chain. */
        public double recastInterestRate = 0.15;

        /** How many recasts may follow one cast before the chain must stop. */
        public int maxRecastChain = 5;
    }

    /** Tier thresholds, growth and instability. */
    public static final class Tiers {
        /** Absolute or max-relative tier break cost model. */
        public ThresholdMode thresholdMode = ThresholdMode.FRACTION_OF_MAX_MANA;

        /** Committed mana required to reach Tier II in {@link ThresholdMode#ABSOLUTE} mode. */
        public double tierTwoManaThreshold = 200.0;
        /** Committed mana required to reach Tier III in {@link ThresholdMode#ABSOLUTE} mode. */
        public double tierThreeManaThreshold = 500.0;

        /** Fraction of a player's effective max mana required to reach Tier II in fraction mode. */
        public double tierTwoManaFraction = 0.40;
        /** Fraction of a player's effective max mana required to reach Tier III in fraction mode. */
        public double tierThreeManaFraction = 0.70;

        /** Absolute mana commitment required at the bottom of a tier's range. */
        public double tierOneMinimumCommitment = 10.0;

        /** Growth coefficient for Tier I's cost curve. */
        public double tierOneGrowth = 1.0;
        /** Growth coefficient for Tier II's cost curve. */
        public double tierTwoGrowth = 1.5;
        /** Growth coefficient for Tier III's cost curve. */
        public double tierThreeGrowth = 2.2;

        /** Emphasis growth inside Tier I. */
        public double tierOneEmphasisGrowth = 1.0;
        /** Emphasis growth inside Tier II. */
        public double tierTwoEmphasisGrowth = 2.6;
        /** Emphasis growth inside Tier III. */
        public double tierThreeEmphasisGrowth = 5.0;

        /** Instability at Tier I. */
        public double tierOneInstability = 1.0;
        /** Instability at Tier II. */
        public double tierTwoInstability = 1.5;
        /** Instability at Tier III. */
        public double tierThreeInstability = 2.25;

        /**
         * Per-spell output multiplier overrides, keyed by spell name,
         * e.g. {@code {"ignite": 1.5, "extract": 2.0}}.
         */
        public Map<String, Double> outputOverrides = new LinkedHashMap<>();

        /** Per-spell instability overrides, keyed by spell name. */
        public Map<String, Double> instabilityOverrides = new LinkedHashMap<>();
    }

    /**
     * ABSOLUTE uses the fixed mana thresholds; FRACTION_OF_MAX_MANA uses fractions of the
     * player's max mana.
     */
    public enum ThresholdMode { ABSOLUTE, FRACTION_OF_MAX_MANA }

    /** How runes are unlocked. */
    public static final class Progression {
        /**
         * DEV: all runes unlocked from the start. Off by default — runes are otherwise
         * unlocked through advancements (see {@link RuneAdvancements}).
         */
        public boolean startWithAllRunes = false;

        /** With {@link #startWithAllRunes} off, runes every new player begins with. */
        public List<String> startingRunes = new ArrayList<>();

        /** Whether advancements unlock runes. */
        public boolean unlockRunesFromAdvancements = true;

        /**
         * Advancement that unlocks each rune (see {@link RuneAdvancements}).
         * Keys are rune canonical names.
         */
        public Map<String, String> runeAdvancements = RuneAdvancements.defaults();

        /** DEV: when on, all runes count as known. */
        public boolean knowAllRunes = false;

        /** Advancement whose completion unlocks the recast rune. */
        public String recastAdvancement = "minecraft:story/follow_ender_eye";

        /** Chat message when an advancement unlocks a rune. */
        public boolean announceDiscoveries = true;
    }

    /** Summons under a player's control. */
    public static final class Conjuration {
        /** Maximum owned conjuration summons one player may keep at once. */
        public int maxSummonsPerPlayer = 6;

        /**
         * Owned conjurations follow the caster: inside {@code summonFollowStartDistance}
         * they hold; beyond it they walk back, until {@code summonFollowStopDistance} or
         * the {@code summonTeleportDistance} warp.
         */
        public double summonFollowStartDistance = 12.0;

        /** Distance at which following stops and the summon settles beside its caster. */
        public double summonFollowStopDistance = 4.0;

        /** Past this a follower warps to its caster. */
        public double summonTeleportDistance = 28.0;

        /** Movement speed multiplier while following. */
        public double summonFollowSpeed = 1.15;

        /** Owned conjurations attack anything that strikes their summoner. On by default. */
        public boolean summonsDefendSummoner = true;

        /** Owned conjurations join in when their summoner strikes something. On by default. */
        public boolean summonsAssistSummoner = true;

        /** Whether owned summons may also harm their caster. Off by default. */
        public boolean summonsCanHurtSummoner = false;

        /** Whether a conjuration, killed on the field, drops its loot/equipment. Off by default. */
        public boolean summonsDropLoot = false;

        /** Warning window (ticks) before a conjured structure decays. */
        public int structureDecayWarningTicks = 60;

        /** Blocks a conjured structure crumbles per tick once it decays. */
        public int structureCrumbleBlocksPerTick = 6;
    }

    /** Hazards left where spells land, and what they do to anything that steps in. */
    public static final class GroundEffects {
        /** Whether spells with a ground form leave their medium where they land. On by default. */
        public boolean enabled = true;

        /** Largest radius (blocks) a ground effect may cover. */
        public double maxRadius = 12.0;

        /** Most cells one ground effect may hold. Bounds the work, not coverage. */
        public int maxCells = 512;

        /** Ticks between a ground effect's progress through its medium. */
        public int cellIntervalTicks = 2;

        /** Ticks before placed ground reverts. */
        public int groundDurationTicks = 200;

        /** Ticks before a cloud form (mist) dissipates. */
        public int cloudDurationTicks = 400;

        /** Live power multipliers when mediums combine. */
        public double wetDestabilizeMultiplier = 3.0;
        public double frozenSlamMultiplier = 2.0;
        public double burningFanMultiplier = 1.6;

        /** Slipperiness of frozen ground. */
        public double frozenSlipperiness = 0.98;

        /** Ticks between a cloud's pulses. */
        public int cloudPulseTicks = 20;

        /** Announce a medium combination in chat. */
        public boolean announceSynergies = true;

        /** Duration multiplier for wet ground. */
        public double wetDurationMultiplier = 2.0;

        /** Ticks between destabilized-ground pulses. */
        public int destabilizedPulseTicks = 10;

        /** Damage per destabilized-ground pulse. */
        public double destabilizedDamage = 1.5;

        /** Ticks between destabilized-ground uncontrolled movements. */
        public int destabilizedJitterTicks = 30;

        /** Ticks before burning ground reverts. */
        public int burningDurationTicks = 120;

        /** Ticks between burning-ground contact hits. */
        public int burningPulseTicks = 10;

        /** Fire ticks applied to any entity found in burning ground. */
        public int burningFireTicks = 60;

    }

    /** Tattoo capacity, sources and bonus tracks. */
    public static final class Tattoos {
        /**
         * Whether tattoos are lost on death. Default false — the investment doesn't
         * evaporate when you die. Turn on for hardcore play.
         */
        public boolean loseOnDeath = false;

        /**
         * Tattoo capacity every player starts with, before any unlock.
         * Each unlocked rune grants {@link #capacityPerRune};
         * each bound rune grants {@link #capacityPerBoundRune}.
         */
        public int capacityBase = 4;

        /** Capacity gained per rune unlocked. */
        public int capacityPerRune = 4;

        /** Capacity gained per bound rune. */
        public int capacityPerBoundRune = 2;

        /** Loot chance in dungeon chests (default 0.02). */
        public float dungeonLootChance = 0.02f;

        /** Per-slot End City chest chance. */
        public float endCityLootChance = 0.06f;

        /** Chance wandering traders carry a tattoo (default 0.1). */
        public float wanderingTraderChance = 0.1f;

        /** Emeralds a wandering trader charges (default 48). */
        public int wanderingTraderPrice = 48;

        /**
         * Uses it takes for every tattoo track to reach its ceiling; each per-use amount is
         * its ceiling divided by this.
         */
        public int placesPerTrack = 4;

        /** Spell power gained per use (default 1.5, capped 6.0). */
        public double spellPowerPerUse = 1.5;

        /** Spell power bonus ceiling (default 6.0). */
        public double spellPowerMax = 6.0;

        /** Borrowed Power mana borrowed per use (default 50, capped 200). */
        public double borrowedPowerPerUse = 50.0;

        /** Borrowed Power ceiling (default 200). */
        public double borrowedPowerMax = 200.0;

        /** Attunement gained per use (default 100, capped 400). */
        public double attunementPerUse = 100.0;

        /** Attunement ceiling (default 400). */
        public double attunementMax = 400.0;

        /** Inspiration gained per use (default 0.50). */
        public double inspirationPerUse = 0.5;

        /** Inspiration ceiling (default 2.00). */
        public double inspirationMax = 2.0;

        /** Wards gained per use (default 0.05). */
        public double wardsPerUse = 0.05;

        /** Wards ceiling (default 0.20). */
        public double wardsMax = 0.20;
    }

    /** Cooperation with other magic mods. */
    public static final class Compat {
        /**
         * When a foreign mod with its own mana bar is installed, spend from that bar
         * instead of this mod's own pool.
         */
        public boolean deferManaToRpgMana = true;

        /** Fraction of the foreign mana bar that may be owed as debt (default 1.0). */
        public double rpgManaDebtFraction = 1.0;

        /** Block casting while the foreign mana bar is in debt. On by default. */
        public boolean blockCastingInDebt = true;

        /** Whether armor attributes are retargeted when a foreign mana mod is present. */
        public boolean retargetArmorAttributes = true;

        /** Whether spell power is read from another mod's spell power attributes. */
        public boolean useForeignSpellPower = true;

        /** Which foreign attribute carries each spell's power — keyed by spell name, value the attribute id. */
        public Map<String, String> spellPowerAttributes = new LinkedHashMap<>(Map.of(
                "ignite", "spell_power:fire",
                "extract", "spell_power:frost",
                "destabilize", "spell_power:lightning",
                "project", "spell_power:arcane"));

        /** The foreign {@link #spellPowerAttributes} value that reads as 1.0× scale. */
        public double foreignSpellPowerReference = 20.0;

        /** Foreign mana-regen attributes frozen while this mod holds regeneration back. */
        public List<String> freezeManaRegenAttributes = new ArrayList<>(List.of(
                "rpgmana:manaregen", "irons_spellbooks:mana_regen"));
    }

    /** Reference spell power and each spell's emphasis. */
    public static final class Magnitude {
        /** The effective spell-power value that renders 1.0×. */
        public double referenceSpellPower = 6.0;

        /** Each spell's emphasis (DAMAGE, DURATION, AREA, FORCE, ...), keyed by spell name. */
        public Map<String, String> tierEmphasis = new LinkedHashMap<>(Map.of(
                "ignite", "DAMAGE",
                "extract", "DURATION",
                "destabilize", "DAMAGE",
                "liquefy", "AREA",
                "condense", "AREA",
                "mobilize", "FORCE",
                "project", "DAMAGE"));
    }

    /** The arithmetic that turns emphasis and power into a spell. */
    public static final class Scaling {
        /** Damage per unit of effective spell power. */
        public double baseDamagePerPower = 6.0;

        /** Blast radius (blocks) added per unit of effective spell power. */
        public double baseRadiusPerPower = 3.5;

        /** Share of a blast's radius that hits at full intensity. */
        public double falloffFullRadiusShare = 0.35;

        /** Intensity still delivered at the rim of a blast. */
        public double falloffEdgeIntensity = 0.35;

        /** Hard ceiling on any spell's radius. */
        public double maxRadius = 24.0;

        /** Projectile launch speed in blocks/tick before scaling. */
        public double baseProjectileSpeed = 1.1;

        /** Hard ceiling on the scaled launch speed (blocks/tick). */
        public double maxProjectileSpeed = 3.0;

        /** Knockback strength handed to radius-hit mobs. */
        public double baseKnockback = 0.8;

        /** Explosion power at intensity 1.0. */
        public double baseExplosionPower = 1.6;

        /** Hard cap on explosion power. */
        public double maxExplosionPower = 6.0;

        /** Whether spell explosions break blocks. */
        public boolean spellExplosionsBreakBlocks = false;

        /** Base effect duration (ticks), e.g. blind/slow length. */
        public double baseEffectDurationTicks = 60.0;

        /** Base summon count. */
        public double baseSummonCount = 1.0;

        /** Hard cap on conjured creatures per cast. */
        public int maxSummonCount = 8;

        /** Base summon lifetime (seconds). */
        public double baseSummonSeconds = 30.0;

        /** Ticks after a cast during which a fall can become a slam. */
        public int slamWindowTicks = 40;

        /** Fall-speed threshold (blocks/tick) below which no slam fires. */
        public double slamMinimumSpeed = 0.6;

        /** Slam damage per block/tick of fall speed. */
        public double slamDamagePerSpeed = 6.0;

        /** Hard cap on slam damage. */
        public double maxSlamDamage = 20.0;
    }

    /** Dripstone rain of spikes under a dripstone ceiling, and the spike wave. */
    public static final class Dripstone {
        /** Master switch for dripstone rain. */
        public boolean enabled = true;

        /** How far up (blocks) to look for a dripstone ceiling. */
        public int ceilingScanHeight = 12;
        /** Share of the area's columns that must have a dripstone ceiling. */
        public double minCeilingCoverage = 0.35;
        /** Maximum rain radius. */
        public double maxRadius = 16.0;
        /** Base rain duration (ticks). */
        public int rainDurationTicks = 100;
        /** Duration bonus in caves. */
        public double caveDurationBonus = 0.75;

        /** Ticks between barrage waves. */
        public int rainPulseTicks = 8;
        /** Spikes per wave per block of radius. */
        public double spikesPerPulsePerBlock = 0.5;
        /** Hard cap on spikes per barrage wave. */
        public int maxSpikesPerPulse = 12;
        /** Ticks a spike takes to form. */
        public int spikeFormTicks = 25;

        /** Fall damage per block fallen. */
        public double fallDamagePerBlock = 2.0;
        /** Cap on fall damage. */
        public double maxFallDamage = 12.0;

        /** Ticks between successive spike rings advancing from the caster. */
        public int waveRingIntervalTicks = 3;
        /** How long a wave spike remains. */
        public int waveSpikeLifetimeTicks = 30;
        /** Damage dealt by a rising wave spike. */
        public double waveDamage = 2.0;
        /** Upward velocity given to whatever stands on a wave spike. */
        public double waveLift = 0.45;
    }

    /** What an unreadable or rejected cast costs, as a chance curve over severity. */
    public static final class Catastrophe {
        /** Overall scale on the curve. */
        public double curveScale = 0.8;
        /** Curve exponent: 1 = linear. */
        public double curveExponent = 2.2;
        /** Probability ceiling. */
        public double maxChance = 0.98;
        /** Minimum severity. */
        public double severityFloor = 0.02;
        /** Backfire effect amplifier per point of severity. */
        public double severityToStrength = 1.0;
        /** Cap on backfire amplifier. */
        public double maxStrength = 4.0;
        /** Master switch for catastrophes. */
        public boolean enabled = true;
    }

    /** Shipped tierTwoEmphasisGrowth before config version 2. */
    private static final double LEGACY_TIER_TWO_EMPHASIS = 2.0;
    /** Shipped tierThreeEmphasisGrowth before config version 2. */
    private static final double LEGACY_TIER_THREE_EMPHASIS = 3.2;
    /** Shipped tierThreeManaFraction before config version 2. */
    private static final double LEGACY_TIER_THREE_FRACTION = 1.0;
    /** Shipped wetDestabilizeMultiplier before config version 2. */
    private static final double LEGACY_WET_DESTABILIZE = 1.5;

    /**
     * Carry values from an older config shape forward
     * ({@link #configVersion}). Runs after {@link #fillMissingSections()}.
     */
    private void migrate() {
        // Version gate: a file already at CURRENT_VERSION is left untouched, and each later block
        // only fires for files older than its own step, so steps apply in order and a version-0
        // file runs both.
        if (configVersion >= CURRENT_VERSION) return;
        // Version 0 files predate the shared tattoo capacity. Every per-use amount is forced to
        // ceiling / places, e.g. borrowedPowerMax 200 over 4 places gives 50 per use, while
        // ceilings stay as they were.
        if (configVersion < 1) {
            // Clamped to at least 1 so a zero or negative placesPerTrack in the file cannot divide
            // by zero or flip the sign of the per-use amounts.
            int places = Math.max(1, tattoos.placesPerTrack);
            // Non-short-circuit | so every track is compared before any is overwritten below; the
            // flag only decides whether to log, since the assignments run regardless.
            boolean moved = needsRescale(tattoos.borrowedPowerPerUse, tattoos.borrowedPowerMax, places)
                | needsRescale(tattoos.attunementPerUse, tattoos.attunementMax, places)
                | needsRescale(tattoos.inspirationPerUse, tattoos.inspirationMax, places)
                | needsRescale(tattoos.wardsPerUse, tattoos.wardsMax, places)
                | needsRescale(tattoos.spellPowerPerUse, tattoos.spellPowerMax, places);
            // Overwrites even per-use amounts the user had changed, because a track must be
            // finishable within placesPerTrack uses; only the ceilings keep the user's choice.
            tattoos.borrowedPowerPerUse = tattoos.borrowedPowerMax / places;
            tattoos.attunementPerUse = tattoos.attunementMax / places;
            tattoos.inspirationPerUse = tattoos.inspirationMax / places;
            tattoos.wardsPerUse = tattoos.wardsMax / places;
            tattoos.spellPowerPerUse = tattoos.spellPowerMax / places;
            if (moved) MoMana.LOGGER.info(
                    "Rescaled tattoo tracks to {} places each; a shared capacity needs every track "
                            + "finishable within it. Ceilings are unchanged.", places);
        }
        // Unlike the step above, this one replaces only values still equal to the old shipped
        // default, so a user's own tuning survives the retune.
        if (configVersion < 2) {
            // A fresh instance supplies the current defaults, so the new targets live in one place
            // (the field initializers) rather than being repeated here.
            MoManaConfig shipped = new MoManaConfig();
            boolean retuned = false;
            // Tier II emphasis moves from the legacy 2.0 to the current 2.6 only if the user never
            // changed it.
            if (isShipped(tiers.tierTwoEmphasisGrowth, LEGACY_TIER_TWO_EMPHASIS)) {
                tiers.tierTwoEmphasisGrowth = shipped.tiers.tierTwoEmphasisGrowth;
                retuned = true;
            }
            // Tier III emphasis moves from the legacy 3.2 to the current 5.0 under the same rule.
            if (isShipped(tiers.tierThreeEmphasisGrowth, LEGACY_TIER_THREE_EMPHASIS)) {
                tiers.tierThreeEmphasisGrowth = shipped.tiers.tierThreeEmphasisGrowth;
                retuned = true;
            }
            // Tier III threshold moves from the legacy 1.0 (a full pool) to the current 0.70 of
            // max mana.
            if (isShipped(tiers.tierThreeManaFraction, LEGACY_TIER_THREE_FRACTION)) {
                tiers.tierThreeManaFraction = shipped.tiers.tierThreeManaFraction;
                retuned = true;
            }
            // Wet-plus-destabilize multiplier moves from the legacy 1.5 to the current 3.0.
            if (isShipped(groundEffects.wetDestabilizeMultiplier, LEGACY_WET_DESTABILIZE)) {
                groundEffects.wetDestabilizeMultiplier = shipped.groundEffects.wetDestabilizeMultiplier;
                retuned = true;
            }
            // Logged once per migration, and only when at least one value actually moved.
            if (retuned) MoMana.LOGGER.info(
                    "Retuned the tier curve: committing more mana used to buy a worse exchange rate "
                            + "than casting Tier I again. Values you had changed yourself were left alone.");
        }
        // Stamped last so the migrated shape is recorded; load() then saves it, and the next start
        // skips every step above.
        configVersion = CURRENT_VERSION;
    }

    /** Whether a value still equals an older shipped default. */
    private static boolean isShipped(double value, double legacy) {
        // Tolerance rather than == because doubles read back through Gson may differ in the last
        // bits; anything farther than 1e-9 from the legacy value is treated as a user edit.
        return Math.abs(value - legacy) < 1e-9;
    }

    /**
     * Whether a per-use amount differs from an even split of its ceiling over {@code places}.
     * Exact equality on a double is fragile across a Gson round-trip; one part in a
     * billion is a genuine re-tune.
     */
    private static boolean needsRescale(double perUse, double max, int places) {
        // Returns true when the value differs, meaning the rewrite below actually changes
        // something; it only decides whether the migration is logged.
        return Math.abs(perUse - max / places) > 1e-9;
    }

    /** Live configuration: server-authoritative during play, local otherwise. */
    public static MoManaConfig get() {
        // Returns whichever instance is live, which may be the server's during play, so callers
        // should re-read it rather than cache the result across connections.
        return INSTANCE;
    }

    /** For tests: swap in a configured instance. */
    public static void replaceForTesting(MoManaConfig replacement) {
        // Resets all three statics together, so a test never inherits server-authoritative state
        // or a stale local copy from an earlier test.
        INSTANCE = replacement;
        local = replacement;
        serverAuthoritative = false;
    }

    /** True while a connected server's values are live. */
    public static boolean isServerAuthoritative() {
        return serverAuthoritative;
    }

    /** The live values as JSON. */
    public static String toJson() {
        // Serializes INSTANCE, the live values, which can be a server's; save() deliberately
        // writes local instead.
        return GSON.toJson(INSTANCE);
    }

    /**
     * Adopt the connected server's configuration. Two values remain local choices and
     * are carried over: the pen's sensitivity and whether a failed rune retries.
     */
    public static void applyServerConfig(String json) {
        try {
            // Gson returns null for empty JSON input; that case leaves the current config in place
            // without logging.
            MoManaConfig fromServer = GSON.fromJson(json, MoManaConfig.class);
            if (fromServer == null) return;
            // Same backfill-then-migrate order as load(): migrate reads sections such as tattoos
            // and tiers, so null sections must be filled first.
            fromServer.fillMissingSections();
            fromServer.migrate();
            // Copied from local, not INSTANCE, so reconnecting while already server-authoritative
            // still takes the installation's own preference and not the previous server's.
            fromServer.casting.penSensitivity = local.casting.penSensitivity;
            fromServer.casting.retryOnFailedRune = local.casting.retryOnFailedRune;
            // INSTANCE is swapped but local is left alone, so restoreLocalConfig() and save()
            // still see this installation's values.
            INSTANCE = fromServer;
            serverAuthoritative = true;
            // Cached foreign spell-power lookups depend on the compat settings just replaced, so
            // they are dropped whenever the live object changes.
            ForeignSpellPower.invalidate();
        } catch (Exception e) {
            // Any parse or migration failure leaves INSTANCE and serverAuthoritative unchanged,
            // because every assignment comes after the risky calls.
            MoMana.LOGGER.error("Rejected malformed config from server; keeping local values.", e);
        }
    }

    /** Restore this installation's own values after leaving a server. */
    public static void restoreLocalConfig() {
        // A no-op unless a server config is live, so calling it on every disconnect does not
        // needlessly invalidate caches.
        if (serverAuthoritative) {
            INSTANCE = local;
            serverAuthoritative = false;
            ForeignSpellPower.invalidate();
        }
    }

    private static Path path() {
        // Resolved through Architectury's platform layer so the file lands in the loader's own
        // config folder.
        return Platform.getConfigFolder().resolve("mo_mana.json");
    }

    /** Load from disk (creating defaults on first run) and rewrite so any newly added fields land in the file. */
    public static void load() {
        Path file = path();
        try {
            // This installation's own values, not a live server's, are kept when no file is read;
            // defaults already have the current shape.
            INSTANCE = local;
            INSTANCE.configVersion = CURRENT_VERSION;
            if (Files.exists(file)) {
                // A missing file skips this branch and keeps the local values, which are
                // defaults on first run; save() below then writes those defaults.
                MoManaConfig loaded = GSON.fromJson(Files.readString(file), MoManaConfig.class);
                // Gson yields null for an empty file; the existing INSTANCE is then kept and
                // rewritten to disk.
                if (loaded != null) {
                    INSTANCE = loaded;
                    // Backfill must precede migrate(), which reads tattoos and tiers fields
                    // unguarded.
                    INSTANCE.fillMissingSections();
                    INSTANCE.migrate();
                }
            }
            // Whatever was read from disk is this installation's own; the server is
            // applied on top of it.
            local = INSTANCE;
            // A fresh disk load is by definition not server-owned, even if load() runs while a
            // server config was live.
            serverAuthoritative = false;
            ForeignSpellPower.invalidate();
            // Rewrites the file so newly added fields and a bumped configVersion are persisted,
            // and the migration does not run again on the next start.
            save();
        } catch (Exception e) {
            // On a read or parse failure the broken file is not overwritten, since save() is never
            // reached; the user's file stays on disk to be fixed.
            MoMana.LOGGER.error("Failed to read {}; falling back to defaults.", file, e);
            // The fallback defaults live only in memory, with a fresh configVersion, and become
            // this installation's local values.
            INSTANCE = new MoManaConfig();
            local = INSTANCE;
            serverAuthoritative = false;
        }
    }

    /** Save config to disk. */
    public static void save() {
        try {
            Path file = path();
            // Creates the config folder if it does not yet exist, since writeString fails when a
            // parent directory is missing.
            Files.createDirectories(file.getParent());
            // Never persist a server's values as this installation's own.
            Files.writeString(file, GSON.toJson(local));
        } catch (IOException e) {
            // Write failures are logged and swallowed, so the in-memory config stays in use even
            // when the file could not be updated.
            MoMana.LOGGER.error("Failed to write config", e);
        }
    }

    // Sections written as null in the JSON arrive null. Backfill them here so such a
    // config still loads instead of NPE-ing at use sites.
    private void fillMissingSections() {
        if (this.mana == null) this.mana = new Mana();
        if (this.casting == null) this.casting = new Casting();
        if (this.tiers == null) this.tiers = new Tiers();
        // Nested collections are checked too, because a section can be present while one of its
        // fields is written as null.
        if (this.tiers.outputOverrides == null) this.tiers.outputOverrides = new LinkedHashMap<>();
        if (this.tiers.instabilityOverrides == null) this.tiers.instabilityOverrides = new LinkedHashMap<>();
        if (this.groundEffects == null) this.groundEffects = new GroundEffects();
        if (this.tattoos == null) this.tattoos = new Tattoos();
        if (this.compat == null) this.compat = new Compat();
        if (this.magnitude == null) this.magnitude = new Magnitude();
        if (this.magnitude.tierEmphasis == null) this.magnitude.tierEmphasis = new LinkedHashMap<>();
        if (this.progression == null) this.progression = new Progression();
        // startingRunes and runeAdvancements are refilled here, but a null compat map or list, or
        // a null Tattoos field, is not backfilled.
        if (this.progression.startingRunes == null) this.progression.startingRunes = new ArrayList<>();
        if (this.progression.runeAdvancements == null)
            this.progression.runeAdvancements = RuneAdvancements.defaults();
        if (this.conjuration == null) this.conjuration = new Conjuration();
        if (this.scaling == null) this.scaling = new Scaling();
        if (this.catastrophe == null) this.catastrophe = new Catastrophe();
        if (this.dripstone == null) this.dripstone = new Dripstone();
    }
}
