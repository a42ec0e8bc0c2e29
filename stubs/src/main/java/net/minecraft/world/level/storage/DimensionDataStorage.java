/** Stand-in for Minecraft's DimensionDataStorage (not served here): a level's SavedData by name, saved and loaded as NBT. */
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** Loaded tags not yet asked for; the first get reads one through its factory. */
    private final Map<String, CompoundTag> loaded = new HashMap<>();

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T existing = get(factory, name);
        if (existing != null) return existing;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        CompoundTag tag = loaded.remove(name);
        if (tag != null) {
            cache.put(name, factory.deserializer().apply(tag, RegistryAccess.fromBuiltIns()));
        }
        return (T) cache.get(name);
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Every SavedData as NBT, keyed by name, as the level writes it when saved. */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        loaded.forEach(out::put);
        // Writes every cached entry; Minecraft writes each SavedData to its own file, and only
        // when it is dirty.
        cache.forEach((name, data) -> {
            out.put(name, data.save(new CompoundTag(), RegistryAccess.fromBuiltIns()));
            data.setDirty(false);
        });
        return out;
    }

    /** Replaces the data with what {@link #save} wrote; each entry is read when first asked for. */
    public void load(CompoundTag tag) {
        cache.clear();
        loaded.clear();
        for (String name : tag.getAllKeys()) {
            loaded.put(name, tag.getCompound(name));
        }
    }
}
