/** Stand-in for Minecraft's StateDefinition (not served here): an owner's default state, built from its properties. */
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final S any;

    /**
     * Builds only the default state, unlike Minecraft, which builds every combination of property
     * values.
     */
    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.getPossibleValues().iterator().next());
        }
        this.any = factory.apply(owner, values);
    }

    /** A state with every property at its first possible value. */
    public S any() {
        return any;
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Checks only for duplicate names, unlike Minecraft, which also validates names and value
         * counts.
         */
        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                for (Property<?> existing : properties) {
                    if (existing.getName().equals(property.getName())) {
                        throw new IllegalArgumentException("Duplicate property " + property.getName() + " on " + owner);
                    }
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
