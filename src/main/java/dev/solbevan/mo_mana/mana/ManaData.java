package dev.solbevan.mo_mana.mana;

import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaBridge;
import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/**
 * The player's mana state: current pool, the read-through attribute caps, regeneration, persistence,
 * sync tracking, and per-tick maintenance.
 *
 * <p>{@link #getMaxMana()} and {@link #getRegenPerSecond()} read through to the player's attributes
 * on every call.
 */
public class ManaData {
    private static final String NBT_KEY = "MoManaData";
    /**
     * Mana changes below 0.5% of max mana are not resent, e.g. a pool of 400 has a threshold of
     * 2.0.
     */
    private static final double SYNC_THRESHOLD_FRACTION = 0.005;
    /**
     * Floor for the sync threshold, so pools under 100 still need a change of at least 0.5 to
     * trigger a resend.
     */
    private static final double MIN_SYNC_THRESHOLD = 0.5;

    private final Player player;

    private double current;
    private boolean initialised;
    private int regenDelay;
    private boolean infiniteMana;

    /**
     * Starts true so the first dirty check after construction always sends a full sync.
     */
    private boolean forceSync = true;
    /**
     * NaN means nothing has been synced yet; isDirty treats it as dirty.
     */
    private double lastSyncedMana = Double.NaN;
    private double lastSyncedMax = Double.NaN;
    private double lastSyncedDebt = Double.NaN;

    public ManaData(Player player) {
        this.player = player;
    }

    public double getMaxMana() {
        if (ManaCompat.deferred()) {
            // The RPG backend owns the pool.
            return RpgManaBridge.maxMana(player);
        }
        return player.getAttributeValue(ManaAttributes.MAX_MANA);
    }

    /**
     * Pool-size scaling factor for flat pool-derived values: the player's current max mana divided
     * by the configured reference max mana, so a player holding the reference pool gets {@code 1.0}
     * and half of it gets {@code 0.5}. Identity when scaling is disabled, the reference is not
     * positive, or the pool is not positive.
     */
    private double poolScale() {
        final MoManaConfig.Mana cfg = MoManaConfig.get().mana;
        if (!cfg.scaleFlatManaValuesWithPool || cfg.poolScalingReferenceMaxMana <= 0) {
            return 1.0;
        }
        final double pool = getMaxMana();
        // Example: a pool of 150 against a reference of 100 gives 1.5, which scales regen and the
        // debt cap.
        return pool <= 0 ? 1.0 : pool / cfg.poolScalingReferenceMaxMana;
    }

    public double getRegenPerSecond() {
        if (ManaCompat.deferred()) {
            return RpgManaBridge.regenPerSecond(player);
        }
        return player.getAttributeValue(ManaAttributes.MANA_REGEN) * poolScale();
    }

    public double getMaxManaDebt() {
        // Debt is derived from the backend's max mana, so no pool scaling is applied here.
        if (ManaCompat.deferred()) {
            // Derived as a fraction of max mana — see MoManaConfig.Compat.rpgManaDebtFraction.
            return Math.max(0.0, getMaxMana() * MoManaConfig.get().compat.rpgManaDebtFraction);
        }
        return player.getAttributeValue(ManaAttributes.MAX_MANA_DEBT) * poolScale();
    }

    public double getManaEfficiency() {
        return player.getAttributeValue(ManaAttributes.MANA_EFFICIENCY);
    }

    public double getCatastropheResistance() {
        return player.getAttributeValue(ManaAttributes.CATASTROPHE_RESISTANCE);
    }

    public double getCurrentMana() {
        return ManaCompat.deferred() ? RpgManaBridge.mana(player) : current;
    }

    public boolean isInfiniteMana() {
        return infiniteMana;
    }

    public void setInfiniteMana(boolean value) {
        if (infiniteMana != value) {
            infiniteMana = value;
            forceSync = true;
        }
    }

    public double getManaDebt() {
        // Debt is the negative part of current mana, e.g. -30 mana gives a debt of 30; it is never
        // negative.
        return Math.max(0.0, -getCurrentMana());
    }

    public double getDebtSeverity() {
        final double max = getMaxMana();
        // Expressed as a fraction of max mana, e.g. a debt of 50 against a max of 200 gives 0.25.
        return max <= 0.0 ? 0.0 : getManaDebt() / max;
    }

    /**
     * Mana available for a cast: what the pool holds plus the debt the cap allows.
     */
    public double getMaximumCastableMana() {
        // Example: 20 mana with a debt cap of 50 allows a cast costing up to 70; the result is
        // never negative.
        return Math.max(0.0, getCurrentMana() + getMaxManaDebt());
    }

    /**
     * Sets current mana, clamped to {@code [-debtCapacity, maxMana]}.
     */
    public void setCurrentMana(double value) {
        final double clamped = Math.min(getMaxMana(), Math.max(-getMaxManaDebt(), value));
        // The backend accepts only additions, so the clamped target is turned into a delta from
        // its current value.
        if (ManaCompat.deferred()) {
            final double delta = clamped - RpgManaBridge.mana(player);
            if (delta != 0.0) {
                RpgManaBridge.addMana(player, delta);
            }
            return;
        }
        // A plain set does not flag forceSync; small changes reach the client only once they pass
        // the isDirty threshold.
        if (clamped != this.current) {
            this.current = clamped;
        }
    }

    public void addMana(double amount) {
        setCurrentMana(getCurrentMana() + amount);
    }

    public void spend(double amount) {
        setCurrentMana(getCurrentMana() - amount);
        // Each spend restarts the regen delay and forces a sync, even when clamping left the value
        // unchanged.
        this.regenDelay = MoManaConfig.get().mana.regenDelayTicksAfterCast;
        this.forceSync = true;
    }

    /**
     * Tick while the RPG backend owns the pool: only the infinite-mana override and the regen delay
     * are handled here.
     */
    private void tickDeferred() {
        if (this.infiniteMana && getCurrentMana() < getMaxMana()) {
            setCurrentMana(getMaxMana());
        }
        if (this.regenDelay > 0) {
            this.regenDelay--;
        }
    }

    /**
     * Per-tick maintenance: cap clamp, first-join init, infinite mana, and regen.
     *
     * @param spellPending whether a spell is mid-cast (regen is then frozen if configured).
     */
    public void tick(boolean spellPending) {
        if (ManaCompat.deferred()) {
            tickDeferred();
            return;
        }

        // Keep current mana inside [-debtCapacity, maxMana] as caps change.
        final double clamped = Math.min(getMaxMana(), Math.max(-getMaxManaDebt(), this.current));
        if (clamped != this.current) {
            this.current = clamped;
            this.forceSync = true;
        }

        // An uninitialised player (first join, or no saved data) starts with a full pool, and
        // regen is skipped for that tick.
        if (!this.initialised) {
            this.initialised = true;
            this.current = getMaxMana();
            this.forceSync = true;
            return;
        }

        if (this.infiniteMana) {
            if (this.current < getMaxMana()) {
                setCurrentMana(getMaxMana());
            }
            return;
        }

        if (this.regenDelay > 0) {
            this.regenDelay--;
            return;
        }

        if (spellPending && MoManaConfig.get().mana.freezeRegenWhileSpellPending) {
            return;
        }

        // Regen is configured per second and divided over 20 ticks, e.g. 10 per second adds 0.5
        // per tick.
        double perTick = getRegenPerSecond() / 20.0;
        if (this.current < 0.0) {
            // While in debt the regen rate is scaled, so the multiplier governs how quickly debt
            // is paid back.
            perTick *= MoManaConfig.get().mana.debtRegenMultiplier;
        }
        // A negative regen rate still drains mana, but only while the pool is below max.
        if (perTick != 0.0 && this.current < getMaxMana()) {
            addMana(perTick);
        }
    }

    /**
     * Death handling: reset mana and clear the regen delay.
     */
    public void onDeath() {
        if (ManaCompat.deferred()) {
            // Mana lives in the RPG backend; Mo Mana owns nothing to reset here.
            return;
        }
        final MoManaConfig.Mana cfg = MoManaConfig.get().mana;
        if (cfg.resetManaOnDeath) {
            setCurrentMana(cfg.manaOnDeath);
        }
        // The regen delay is cleared even when mana is not reset.
        this.regenDelay = 0;
        this.forceSync = true;
    }

    /**
     * Copies another data object's mutable state into this one (used on respawn/clone).
     */
    public void copyFrom(ManaData other) {
        // The sync baselines are not copied, so the new object resyncs everything through
        // forceSync.
        this.current = other.current;
        this.initialised = other.initialised;
        this.regenDelay = other.regenDelay;
        this.infiniteMana = other.infiniteMana;
        this.forceSync = true;
    }

    public boolean isDirty() {
        if (this.forceSync || Double.isNaN(this.lastSyncedMana)) {
            return true;
        }
        // Changes to the cap values use a tiny epsilon, so any real change to max mana or debt cap
        // is sent at once.
        final double threshold = Math.max(MIN_SYNC_THRESHOLD, getMaxMana() * SYNC_THRESHOLD_FRACTION);
        return Math.abs(getCurrentMana() - this.lastSyncedMana) >= threshold
                || Math.abs(getMaxMana() - this.lastSyncedMax) >= 1.0e-4
                || Math.abs(getMaxManaDebt() - this.lastSyncedDebt) >= 1.0e-4;
    }

    public void clearDirty() {
        this.forceSync = false;
        // Records what was just sent, so later isDirty calls compare against it.
        this.lastSyncedMana = getCurrentMana();
        this.lastSyncedMax = getMaxMana();
        this.lastSyncedDebt = getMaxManaDebt();
    }

    public void markDirty() {
        this.forceSync = true;
    }

    public void writeNbt(CompoundTag root) {
        if (ManaCompat.deferred()) {
            // Mana is persisted by the RPG backend; nothing is written under our key.
            return;
        }
        final CompoundTag nbt = new CompoundTag();
        nbt.putDouble("Current", this.current);
        nbt.putBoolean("Initialised", this.initialised);
        nbt.putInt("RegenDelay", this.regenDelay);
        nbt.putBoolean("InfiniteMana", this.infiniteMana);
        root.put(NBT_KEY, nbt);
    }

    public void readNbt(CompoundTag root) {
        if (ManaCompat.deferred()) {
            // Any Mo Mana data under our key is ignored while mana belongs to the RPG backend.
            this.initialised = true;
            return;
        }
        // With no saved compound the defaults stay, and initialised remains false, so the next
        // tick fills the pool.
        if (!root.contains(NBT_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        final CompoundTag nbt = root.getCompound(NBT_KEY);
        this.current = nbt.getDouble("Current");
        this.initialised = nbt.getBoolean("Initialised");
        this.regenDelay = nbt.getInt("RegenDelay");
        this.infiniteMana = nbt.getBoolean("InfiniteMana");
        this.forceSync = true;
    }
}
