/** Stand-in for Minecraft's SavedData (not served here): per-level data saved as NBT. */
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    /**
     * Empty here; Minecraft's SavedData records the flag so that only dirty data gets written.
     */
    public void setDirty(boolean dirty) {
    }

    /**
     * How to make a fresh instance and how to load one from NBT. The third component stands for the
     * real data-fixer type and is unused here.
     */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               Object type) {
    }
}
