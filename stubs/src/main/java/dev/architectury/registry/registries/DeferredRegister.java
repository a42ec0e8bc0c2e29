/** Stand-in for Architectury's DeferredRegister: queues entries for one registry and registers them on register(). */
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Values are created and stored straight into the global registry when register() runs, with no
 * loader registration event between, unlike Architectury, which registers through the platform's
 * registry events.
 */
public final class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> registryKey;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> registryKey) {
        this.modId = modId;
        this.registryKey = registryKey;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> registryKey) {
        return new DeferredRegister<>(modId, registryKey);
    }

    /** Queues {@code supplier} under {@code id}; after register() has run, registers it at once. */
    public <R extends T> RegistrySupplier<R> register(ResourceLocation id, Supplier<? extends R> supplier) {
        Entry<R> entry = new Entry<>(id, supplier);
        entries.add(entry);
        if (registered) {
            entry.registerInto(registry());
        }
        return entry;
    }

    /** Creates every queued value and adds it to the global registry for this register's key. */
    public void register() {
        if (registered) {
            throw new IllegalStateException("Cannot register a deferred register twice: " + modId + " " + registryKey.location());
        }
        registered = true;
        Registry<T> registry = registry();
        for (Entry<? extends T> entry : entries) {
            entry.registerInto(registry);
        }
    }

    public Registry<T> registry() {
        return BuiltInRegistries.getOrCreate(registryKey);
    }

    /** One queued entry; a holder that forwards to the registry's holder once registered. */
    private final class Entry<R extends T> implements RegistrySupplier<R> {
        private final ResourceLocation id;
        private final Supplier<? extends R> supplier;
        private final List<Consumer<R>> listeners = new ArrayList<>();
        private Holder.Reference<T> holder;

        private Entry(ResourceLocation id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        private void registerInto(Registry<T> registry) {
            R value = supplier.get();
            // The supplier is called here, once per entry, so a value that depends on other
            // registry entries sees only what earlier entries and registers have stored.
            holder = registry.register(id, value);
            for (Consumer<R> listener : listeners) {
                listener.accept(value);
            }
            listeners.clear();
        }

        @Override
        public boolean isPresent() {
            return holder != null && holder.isBound();
        }

        @Override
        @SuppressWarnings("unchecked")
        public R get() {
            if (!isPresent()) {
                throw new IllegalStateException("Registry entry not present: " + id + " in " + registryKey.location());
            }
            return (R) holder.value();
        }

        @Override
        public void listen(Consumer<R> callback) {
            if (isPresent()) {
                callback.accept(get());
            } else {
                listeners.add(callback);
            }
        }

        @Override
        public R value() {
            return get();
        }

        @Override
        public boolean isBound() {
            return isPresent();
        }

        @Override
        public boolean is(ResourceKey<R> key) {
            return key.isFor(registryKey) && id.equals(key.location());
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean is(TagKey<R> tag) {
            return holder != null && holder.is((TagKey<T>) (TagKey<?>) tag);
        }

        @Override
        public String toString() {
            return "RegistrySupplier[" + registryKey.location() + " / " + id + "]";
        }
    }
}
