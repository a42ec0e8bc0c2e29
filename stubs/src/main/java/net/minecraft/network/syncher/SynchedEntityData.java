/** Stand-in for Minecraft's SynchedEntityData (not served here): an entity's id-indexed synced values. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object owner;
    private final Object[] values;
    private final EntityDataAccessor<?>[] accessors;

    private SynchedEntityData(Object owner, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.owner = owner;
        this.accessors = accessors;
        this.values = values;
    }

    /**
     * A new accessor for {@code type}: ids continue after the last one defined by the class or its nearest
     * superclass that defined any (superclasses are initialised first, so their ids come first).
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> type, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        if (id > 254) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        LAST_ID.put(type, id);
        return serializer.createAccessor(id);
    }

    private int index(EntityDataAccessor<?> accessor) {
        int id = accessor.id();
        if (id < 0 || id >= accessors.length || accessors[id] == null) {
            throw new IllegalArgumentException("Data value id not found: " + id + " in " + owner);
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[index(accessor)];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        int id = index(accessor);
        // Here a change is only stored and reported to the owner, while Minecraft also marks the
        // entry dirty so that it is packed and sent to tracking clients.
        if (force || !Objects.equals(values[id], value)) {
            values[id] = value;
            if (owner instanceof SyncedDataHolder holder) {
                holder.onSyncedDataUpdated(accessor);
            }
        }
    }

    /** Takes on each value {@code from} holds under an id this data also defines, as a tracked entity's copy does. */
    public void assignValues(SynchedEntityData from) {
        // Minecraft's assignValues takes a list of packed values received over the network, not
        // another SynchedEntityData.
        for (int id = 0; id < Math.min(values.length, from.values.length); id++) {
            if (accessors[id] != null && from.accessors[id] != null && !Objects.equals(values[id], from.values[id])) {
                values[id] = from.values[id];
                if (owner instanceof SyncedDataHolder holder) holder.onSyncedDataUpdated(accessors[id]);
            }
        }
    }

    /** Collects the defined values (with their defaults) of one owner. */
    public static class Builder {
        private final Object owner;
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();
        private final Map<Integer, Object> defaults = new HashMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (accessors.containsKey(id)) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            accessors.put(id, accessor);
            defaults.put(id, value);
            return this;
        }

        public SynchedEntityData build() {
            // Ids left undefined below the highest stay null here, while Minecraft's build throws
            // IllegalStateException for any missing id.
            int size = accessors.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            EntityDataAccessor<?>[] byId = new EntityDataAccessor<?>[size];
            Object[] values = new Object[size];
            accessors.forEach((id, a) -> {
                byId[id] = a;
                values[id] = defaults.get(id);
            });
            return new SynchedEntityData(owner, byId, values);
        }
    }
}
