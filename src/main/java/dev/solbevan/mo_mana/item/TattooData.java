package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class TattooData {
    private static final String NBT_KEY = "MoManaTattoos";

    private final Player player;
    private final Map<TattooType, Integer> counts = new EnumMap<>(TattooType.class);
    /**
     * Starts true so the first update applies modifiers and syncs even with no tattoos.
     */
    private boolean dirty = true;
    private boolean needsSync = true;
    private int syncedCapacity;

    public TattooData(Player player) {
        this.player = player;
    }

    public int count(TattooType type) {
        return counts.getOrDefault(type, 0);
    }

    /** The going total for a type — what the socket boosts now. */
    public double total(TattooType type) {
        return type.totalFor(count(type));
    }

    /** Tattoos slotted — every type at once. */
    public int used() {
        int total = 0;
        for (int count : counts.values()) {
            total += count;
        }
        return total;
    }

    /**
     * The player's capacity: base slots plus what their runes earn (see
     * {@link TattooCapacity}). Read live on the server; client-side it comes
     * from the last sync.
     */
    public int capacity() {
        // The server always computes live; the client sees only what acceptSync stored.
        if (player instanceof ServerPlayer server) {
            MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
            return Math.max(0, cfg.capacityBase + TattooCapacity.earnedBy(server));
        }
        return syncedCapacity;
    }

    /** Per-type counts in {@link TattooType} ordinal order — the sync layout. */
    public List<Integer> countsInOrder() {
        List<Integer> ordered = new ArrayList<>();
        for (TattooType type : TattooType.values()) {
            ordered.add(count(type));
        }
        return ordered;
    }

    /** Install a synced snapshot (client side). */
    public void acceptSync(List<Integer> counts, int capacity) {
        // Extra list entries beyond the known types are ignored and zero counts are not stored, so
        // the map holds only positive counts.
        this.syncedCapacity = Math.max(0, capacity);
        this.counts.clear();
        TattooType[] types = TattooType.values();
        for (int i = 0; i < counts.size() && i < types.length; i++) {
            int count = counts.get(i);
            if (count > 0) {
                this.counts.put(types[i], count);
            }
        }
    }

    /** Empty capacity left. Zero means no room for another tattoo. */
    public int remaining() {
        return Math.max(0, capacity() - used());
    }

    public boolean hasRoom() {
        // Can be false while remaining() is zero, and stays false when capacity has shrunk below
        // the number used.
        return used() < capacity();
    }

    private void markChanged() {
        dirty = true;
        needsSync = true;
    }

    /**
     * Consume the pending-change flag — true once after the socket changed,
     * then false until the next change.
     */
    public boolean consumeSyncFlag() {
        if (!needsSync) {
            return false;
        }
        needsSync = false;
        return true;
    }

    /**
     * Whether another of this type may be taken: the type must grant something
     * per use and its total must stay below {@link TattooType#maximum}.
     */
    public boolean canTake(TattooType type) {
        return type.perUse() > 0
                && total(type) + 1e-9 < type.maximum();
    }

    /** Slot one tattoo of this type. False when capacity, the cap or the type forbids it. */
    public boolean take(TattooType type) {
        // Both the per-type cap and overall capacity must allow it.
        if (!canTake(type) || !hasRoom()) {
            return false;
        }
        counts.merge(type, 1, Integer::sum);
        markChanged();
        return true;
    }

    /** Remove one tattoo of this type. */
    public boolean remove(TattooType type) {
        int count = count(type);
        if (count <= 0) {
            return false;
        }
        // The entry is dropped at zero, so used() and writeNbt never see zero counts.
        if (count == 1) {
            counts.remove(type);
        } else {
            counts.put(type, count - 1);
        }
        markChanged();
        return true;
    }

    /** Wipe the socket. */
    public void clear() {
        // An already-empty socket is left unmarked, so no needless re-apply or sync follows.
        if (!counts.isEmpty()) {
            counts.clear();
            markChanged();
        }
    }

    /**
     * Adopt another player's tattoos wholesale. The modifiers are re-applied
     * onto this player on the next update.
     */
    public void copyFrom(TattooData other) {
        counts.clear();
        counts.putAll(other.counts);
        markChanged();
    }

    /** Force a re-apply of every tattoo modifier and a re-sync, even when counts are unchanged. */
    public void markDirty() {
        markChanged();
    }

    /** Death wipes the tattoos when the config says they are lost on death. */
    public void onDeath() {
        if (MoManaConfig.get().tattoos.loseOnDeath) {
            clear();
        }
    }

    /** Re-apply every tattoo modifier onto the player. Runs only when marked dirty. */
    public boolean applyIfDirty() {
        if (!dirty) {
            return false;
        }
        dirty = false;

        for (TattooType type : TattooType.values()) {
            apply(type);
        }
        return true;
    }

    private void apply(TattooType type) {
        Holder<Attribute> attribute = type.attribute();
        if (attribute == null) {
            // No target attribute: strip the modifier from every attribute it may sit on.
            removeEverywhere(type);
            return;
        }

        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        // Replace the previous modifier before adding the new one.
        instance.removeModifier(type.modifierId());

        double total = total(type);
        // A zero total leaves no modifier at all.
        if (total != 0) {
            instance.addTransientModifier(new AttributeModifier(type.modifierId(), total, type.operation()));
        }
    }

    /** Strip this type's modifier from every attribute a tattoo can target. */
    private void removeEverywhere(TattooType type) {
        for (Holder<Attribute> candidate : TattooAttributes.everyPossibleTarget()) {
            AttributeInstance instance = player.getAttribute(candidate);
            if (instance != null) {
                instance.removeModifier(type.modifierId());
            }
        }
    }

    public void writeNbt(CompoundTag root) {
        // Nothing slotted: the key is dropped rather than written as an empty compound.
        if (counts.isEmpty()) {
            root.remove(NBT_KEY);
            return;
        }

        CompoundTag nbt = new CompoundTag();
        for (Map.Entry<TattooType, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > 0) {
                nbt.putInt(entry.getKey().path(), entry.getValue());
            }
        }
        root.put(NBT_KEY, nbt);
    }

    public void readNbt(CompoundTag root) {
        counts.clear();
        // Always marked changed, so loaded counts are applied and synced even when nothing was
        // saved.
        markChanged();

        if (!root.contains(NBT_KEY, Tag.TAG_COMPOUND)) {
            return;
        }

        CompoundTag nbt = root.getCompound(NBT_KEY);
        for (String key : nbt.getAllKeys()) {
            // Unknown keys are skipped and negative values are stored as zero.
            @Nullable TattooType type = TattooType.byPath(key);
            if (type != null) {
                counts.put(type, Math.max(0, nbt.getInt(key)));
            }
        }
    }
}
