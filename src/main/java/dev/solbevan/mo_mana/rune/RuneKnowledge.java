package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's known and bound runes. A rune is usable while it is known and not {@linkplain #bindRune bound}.
 *
 * Both sets persist across relog.
 */
public class RuneKnowledge {

    /** NBT compound holding the known set. */
    private static final String NBT_KEY = "MoManaRunes";

    /**
     * Insertion order is kept, so the saved NBT list and knownIds keep the order runes were
     * learnt.
     */
    private final Set<ResourceLocation> known = new LinkedHashSet<>();
    // The bound runes. Only known runes can be bound; a bound rune is not usable. Persists across relog;
    // cleared by forgetAll.
    private final Set<ResourceLocation> bound = new LinkedHashSet<>();
    /**
     * Saved in NBT and copied on clone, so death or relog never re-grants starting runes.
     */
    private boolean seeded; // have STARTING runes been applied yet (once ever)
    private boolean dirty = true; // pending network sync; starts true so a new player gets an initial snapshot

    public boolean knowsRune(RuneDefinition rune) {
        // With knowAllRunes on, every rune counts as known, including ones missing from the known
        // set; that set itself is unchanged.
        if (MoManaConfig.get().progression.knowAllRunes) {
            return true;
        }
        return this.known.contains(rune.id());
    }

    // --- Bindings ----------------------------------------------------------------------------

    /** Whether {@code rune} is currently bound. */
    public boolean isBound(RuneDefinition rune) {
        return this.bound.contains(rune.id());
    }

    /** Whether {@code rune} is usable right now: known and not bound. */
    public boolean canUse(RuneDefinition rune) {
        return this.knowsRune(rune) && !this.isBound(rune);
    }

    /** Binds a known rune. A no-op if already bound; returns whether the binding changed. Only a
     * known rune can be bound. */
    public boolean bindRune(RuneDefinition rune) {
        // Known is checked first so no id is added for an unknown rune; with knowAllRunes any rune
        // can be bound.
        if (!this.knowsRune(rune) || !this.bound.add(rune.id())) {
            return false;
        }
        this.dirty = true;
        return true;
    }

    /** Unbinds a rune. A no-op if it wasn't bound; returns whether the binding changed. */
    public boolean unbindRune(RuneDefinition rune) {
        if (!this.bound.remove(rune.id())) {
            return false;
        }
        this.dirty = true;
        return true;
    }

    /** How many runes are bound. */
    public int boundCount() {
        return this.bound.size();
    }

    /** The bound rune ids, in insertion order (read-only). */
    public Collection<ResourceLocation> boundIds() {
        return Collections.unmodifiableCollection(this.bound);
    }

    /** The runes that are usable right now (known and not bound). */
    public List<RuneDefinition> usableRunes() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (this.canUse(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    public boolean unlockRune(RuneDefinition rune) {
        // Duplicates return false and leave the flag untouched.
        if (this.known.add(rune.id())) {
            this.dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Bindings are not removed here, so a locked rune can stay in the bound set until the next NBT
     * load drops it.
     */
    public boolean lockRune(RuneDefinition rune) {
        if (this.known.remove(rune.id())) {
            this.dirty = true;
            return true;
        }
        return false;
    }

    public void unlockAll() {
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            this.known.add(rune.id());
        }
        this.dirty = true;
    }

    public void forgetAll() {
        this.known.clear();
        this.bound.clear(); // binding a rune you don't know makes no sense; clear the bindings too
        this.dirty = true;
        // Starting runes are granted again right after the wipe, whatever the seeded flag says.
        this.applyStartingRunes();
    }

    public List<RuneDefinition> knownRunes() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (this.knowsRune(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    public Collection<ResourceLocation> knownIds() {
        return Collections.unmodifiableCollection(this.known);
    }

    // --- Starting runes ----------------------------------------------------------------------

    /** Grants the configured STARTING runes exactly once per character. */
    public void ensureSeeded() {
        if (this.seeded) {
            return;
        }
        this.seeded = true;
        this.applyStartingRunes();
    }

    private void applyStartingRunes() {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        List<String> configured = cfg.startingRunes;

        if (cfg.startWithAllRunes) {
            this.unlockAll();
        } else {
            // Unknown or unmigratable paths are skipped without error.
            for (String path : configured) {
                // Configured paths may name legacy ids; migrate them to the current rune.
                RuneDefinition rune = RuneDefinitions.migrateLegacy(MoMana.id(path));
                if (rune != null) {
                    this.known.add(rune.id());
                }
            }
        }
        // Freshly granted runes must reach the client.
        this.dirty = true;
    }

    // --- Lifecycle ---------------------------------------------------------------------------

    /** Copies the known set, bindings and {@code seeded} flag from {@code other} (e.g. on a player clone). */
    public void copyFrom(RuneKnowledge other) {
        // Clear then add, rather than sharing sets, so the two players never alias the same
        // collection.
        this.known.clear();
        this.known.addAll(other.known);
        this.bound.clear();                // bindings carry through, like the known set
        this.bound.addAll(other.bound);
        this.seeded = other.seeded;
        this.dirty = true;
    }

    /** Whether this set needs re-syncing to the client. */
    public boolean isDirty() {
        return this.dirty;
    }

    /** Clears the dirty flag after a network sync. */
    public void clearDirty() {
        this.dirty = false;
    }

    /** Marks the set dirty so the next server tick re-syncs it to the client (e.g. after a respawn). */
    public void markDirty() {
        this.dirty = true;
    }

    // --- NBT ---------------------------------------------------------------------------------

    /** Writes the known and bound sets under the {@code MoManaRunes} key of {@code root}. */
    public void writeNbt(CompoundTag root) {
        CompoundTag nbt = new CompoundTag();
        ListTag list = new ListTag();
        for (ResourceLocation id : this.known) {
            list.add(StringTag.valueOf(id.toString()));
        }
        // Both lists are written even when empty, so a save always has the full compound.
        nbt.put("Known", list);
        ListTag boundList = new ListTag();
        for (ResourceLocation id : this.bound) {
            boundList.add(StringTag.valueOf(id.toString()));
        }
        nbt.put("Bound", boundList);
        nbt.putBoolean("Seeded", this.seeded);
        root.put(NBT_KEY, nbt);
    }

    /** Reads the known and bound sets from {@code root} if present. An absent key (new character) reads nothing. */
    public void readNbt(CompoundTag root) {
        // A missing or wrongly typed key leaves the current state as is, including the seeded
        // flag.
        if (!root.contains(NBT_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag nbt = root.getCompound(NBT_KEY);
        this.known.clear();
        ListTag list = nbt.getList("Known", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            // Unparseable entries are dropped silently rather than failing the whole load.
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) {
                // An older save may store a legacy id; migrate it to the current rune's id.
                RuneDefinition rune = RuneDefinitions.migrateLegacy(id);
                if (rune != null) {
                    this.known.add(rune.id());
                }
            }
        }
        // Known is read first; the binding filter below depends on it.
        this.bound.clear();
        ListTag boundList = nbt.getList("Bound", Tag.TAG_STRING);
        for (int i = 0; i < boundList.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(boundList.getString(i));
            if (id != null) {
                RuneDefinition rune = RuneDefinitions.migrateLegacy(id);
                // A binding survives only if the rune is still known (every rune with knowAllRunes);
                // an orphan is dropped silently.
                if (rune != null && this.knowsRune(rune)) {
                    this.bound.add(rune.id());
                }
            }
        }
        // An old save without Seeded reads false, so starting runes are granted once more.
        this.seeded = nbt.getBoolean("Seeded");
        this.dirty = true;
    }
}
