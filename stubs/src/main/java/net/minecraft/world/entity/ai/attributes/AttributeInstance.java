/** Stand-in for Minecraft's AttributeInstance (not served here): one entity's attribute value, base plus modifiers. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    /**
     * No method here adds a permanent modifier, so this map only gains entries through
     * replaceFrom, unlike the game, which has addPermanentModifier.
     */
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            onDirty.accept(this);
        }
    }

    public Collection<AttributeModifier> getModifiers(AttributeModifier.Operation operation) {
        return modifiers.values().stream().filter(m -> m.operation() == operation).toList();
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    public boolean removeModifier(ResourceLocation id) {
        permanentModifiers.remove(id);
        if (modifiers.remove(id) != null) {
            onDirty.accept(this);
            return true;
        }
        return false;
    }

    /** base + Σ ADD_VALUE, then × (1 + Σ ADD_MULTIPLIED_BASE), then × (1 + each ADD_MULTIPLIED_TOTAL), then clamped. */
    public double getValue() {
        // Recomputed on every call, while the game caches the value until the instance is marked
        // dirty; the result is the same number.
        double base = baseValue;
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_VALUE)) {
            base += m.amount();
        }
        double total = base;
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) {
            total += base * m.amount();
        }
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            total *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(total);
    }

    /** Copies base value and modifiers from another instance of the same attribute. */
    public void replaceFrom(AttributeInstance other) {
        this.baseValue = other.baseValue;
        this.modifiers.clear();
        this.modifiers.putAll(other.modifiers);
        this.permanentModifiers.clear();
        this.permanentModifiers.putAll(other.permanentModifiers);
        onDirty.accept(this);
    }
}
