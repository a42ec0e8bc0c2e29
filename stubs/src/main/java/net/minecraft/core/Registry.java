/** Stand-in for Minecraft's Registry (not served here): a simple two-way map ResourceLocation <-> value. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Maps ResourceLocations to Holder.References. It also keeps an identity-based reverse lookup and
 * a dense, insertion-ordered id list, and iterates over a copy of that list.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers {@code value} under {@code id} in {@code registry} and returns the value. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }

    /** Adds (or replaces) the entry {@code id -> value} and returns its holder. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        // Unlike Minecraft's MappedRegistry, which throws on a duplicate key or once frozen, this
        // stub accepts a second registration of an id: it rebinds the existing holder to the new
        // value and keeps its numeric id.
        Holder.Reference<T> holder = byLocation.get(id);
        if (holder == null) {
            holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
            byLocation.put(id, holder);
        } else {
            T old = holder.isBound() ? holder.value() : null;
            if (old != null) {
                byValue.remove(old);
                int index = toId.remove(old);
                byId.set(index, value);
                toId.put(value, index);
            }
            holder.bindValue(value);
        }
        byValue.put(value, holder);
        if (!toId.containsKey(value)) {
            toId.put(value, byId.size());
            byId.add(value);
        }
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder != null && holder.isBound() ? holder.value() : null;
    }

    @Nullable
    public T get(@Nullable ResourceKey<T> key) {
        return key == null ? null : get(key.location());
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public boolean containsKey(ResourceKey<T> key) {
        return byLocation.containsKey(key.location());
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.location()));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.location() + ": " + key));
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public Stream<T> stream() {
        return new ArrayList<>(byId).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(byId).iterator();
    }

    /** A HolderLookup view of this registry. */
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<T>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return getHolder(key);
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
