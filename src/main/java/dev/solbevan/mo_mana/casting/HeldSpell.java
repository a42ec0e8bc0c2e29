package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The hand's reservation of completed spells. The {@link #get() current} spell is the one
 * currently prepared; the {@link #queued() queue} holds further complete spells awaiting release
 * while the hand is busy (cap {@link #MAX_QUEUED}).
 */
public final class HeldSpell {
    /** Maximum queued complete spells behind the prepared one. */
    public static final int MAX_QUEUED = 5;
    /**
     * Root tag key; the whole reservation, queue included, lives under this one compound.
     */
    private static final String NBT_KEY = "MoManaHeldSpell";

    /** The currently prepared spell. */
    @Nullable
    private PreparedSpell spell;
    /** Complete spells waiting for the hand, oldest first. */
    private final ArrayDeque<PreparedSpell> queue = new ArrayDeque<>();

    @Nullable
    public PreparedSpell get() {
        return spell;
    }

    public boolean isPresent() {
        return spell != null;
    }

    /** Unconditional replace: sets the current spell and clears the queue. */
    public void set(@Nullable PreparedSpell spell) {
        // Replacing the current spell always drops every queued spell, even when the new value is
        // null.
        this.spell = spell;
        queue.clear();
    }

    public int queuedCount() {
        return queue.size();
    }

    public List<PreparedSpell> queued() {
        return List.copyOf(queue);
    }

    /** Room left behind the prepared spell? (only meaningful when one is present) */
    public boolean canQueue() {
        // Checks only queue size, so it can report room while no spell is prepared.
        return queue.size() < MAX_QUEUED;
    }

    /**
     * Queue a complete spell. An empty hand just readies it (returns true). A busy hand queues
     * within cap (true); past cap the spell is refused (false).
     */
    public boolean enqueue(PreparedSpell prepared) {
        Objects.requireNonNull(prepared);
        // An empty hand takes the spell directly, so the queue never holds spells behind an empty
        // slot.
        if (spell == null) {
            this.spell = prepared;
            return true;
        }
        if (!canQueue()) {
            return false;
        }
        queue.addLast(prepared);
        return true;
    }

    /**
     * Promote the next queued spell to the prepared slot; the hand empties when the queue is empty.
     * Returns false when there was no current spell.
     */
    public boolean advance() {
        if (spell == null) {
            return false;
        }
        // pollFirst returns null on an empty queue, which empties the hand.
        spell = queue.pollFirst();
        return true;
    }

    /** Lifetime sweep: drops expired queue entries and advances past the current spell at lifetime. */
    public boolean expire(long now, int lifetimeTicks) {
        // A non-positive lifetime disables expiry entirely.
        if (lifetimeTicks <= 0) {
            return false;
        }
        // Strictly greater than: with lifetime 100, a spell prepared at tick 0 survives through
        // tick 100 and expires at 101.
        boolean changed = queue.removeIf(prepared -> now - prepared.preparedAtTick() > lifetimeTicks);
        if (spell != null && now - spell.preparedAtTick() > lifetimeTicks) {
            // Expiring the current spell promotes the oldest surviving queued spell, which was
            // swept first.
            advance();
            changed = true;
        }
        return changed;
    }

    /** Discards the current spell and the whole queue. */
    public boolean clear() {
        // Reports only whether a current spell existed; discarding queued entries alone would not
        // occur here.
        boolean had = spell != null;
        spell = null;
        queue.clear();
        return had;
    }

    /** Copies the current spell and queue from another instance. */
    public void copyFrom(HeldSpell other) {
        spell = other.spell;
        queue.clear();
        queue.addAll(other.queue);
    }

    public void writeNbt(CompoundTag root) {
        // With no current spell nothing is written and any stale tag is removed, so queued entries
        // are never saved without a prepared spell.
        if (spell == null) {
            root.remove(NBT_KEY);
            return;
        }
        CompoundTag nbt = writeSpell(spell);
        ListTag queued = new ListTag();
        for (PreparedSpell prepared : queue) {
            queued.add(writeSpell(prepared));
        }
        if (!queued.isEmpty()) {
            nbt.put("Queue", queued);
        }
        root.put(NBT_KEY, nbt);
    }

    private static CompoundTag writeSpell(PreparedSpell spell) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("Rune", spell.rune().id().toString());
        nbt.putString("Form", spell.form().id().toString());
        nbt.putDouble("Mana", spell.committedMana());
        nbt.putLong("PreparedAt", spell.preparedAtTick());
        // RecastChain is written only alongside a locked tier; a fresh spell reads it back as 0.
        if (spell.lockedTier() != null) {
            nbt.putInt("LockedTier", spell.lockedTier().ordinal());
            nbt.putInt("RecastChain", spell.recastChain());
        }
        return nbt;
    }

    public void readNbt(CompoundTag root) {
        // State is reset first, so a missing or malformed tag leaves an empty hand.
        spell = null;
        queue.clear();
        if (!root.contains(NBT_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag nbt = root.getCompound(NBT_KEY);
        spell = readSpell(nbt);
        ListTag queued = nbt.getList("Queue", Tag.TAG_COMPOUND);
        // Reading stops at MAX_QUEUED entries; unreadable entries are skipped but still count
        // toward that limit.
        for (int i = 0; i < Math.min(MAX_QUEUED, queued.size()); i++) {
            PreparedSpell prepared = readSpell(queued.getCompound(i));
            if (prepared != null) {
                queue.addLast(prepared);
            }
        }
        // If the current spell could not be restored, promote the first queued one so the queue
        // never sits behind an empty prepared slot.
        if (spell == null) {
            spell = queue.pollFirst();
        }
    }

    @Nullable
    private static PreparedSpell readSpell(CompoundTag nbt) {
        // Entries are dropped when an id fails to parse or no longer resolves in the registries.
        ResourceLocation runeId = ResourceLocation.tryParse(nbt.getString("Rune"));
        ResourceLocation formId = ResourceLocation.tryParse(nbt.getString("Form"));
        if (runeId == null || formId == null) {
            return null;
        }
        RuneDefinition rune = RuneDefinitionRegistry.get(runeId);
        SpellForm form = SpellFormRegistry.get(formId);
        if (rune == null || form == null) {
            return null;
        }
        double mana = nbt.getDouble("Mana");
        // Rejects NaN, infinite and negative mana stored in the tag.
        if (Double.isNaN(mana) || Double.isInfinite(mana) || mana < 0) {
            return null;
        }
        ManipulationTier locked = null;
        if (nbt.contains("LockedTier", Tag.TAG_INT)) {
            ManipulationTier[] tiers = ManipulationTier.values();
            // Out-of-range tier ordinals are clamped, e.g. -3 becomes the first tier and 99 the
            // last.
            locked = tiers[Math.max(0, Math.min(tiers.length - 1, nbt.getInt("LockedTier")))];
        }
        return new PreparedSpell(rune, form, mana, nbt.getLong("PreparedAt"), locked, Math.max(0, nbt.getInt("RecastChain")));
    }
}
