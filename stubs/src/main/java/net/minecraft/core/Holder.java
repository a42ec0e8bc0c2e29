/** Stand-in for Minecraft's Holder (not served here): a reference to a (possibly registered) value. */
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A holder of a value that is not in any registry. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }
    }

    /** A holder of a registry entry: its key, its value (once bound) and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            }
            return value;
        }

        public void bindValue(T value) {
            this.value = value;
        }

        @Override
        public boolean isBound() {
            return value != null;
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            // No tags are ever added here, so this is always false; Minecraft binds them from tag
            // data.
            return tags.contains(tag);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
