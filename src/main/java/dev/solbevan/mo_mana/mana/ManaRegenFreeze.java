package dev.solbevan.mo_mana.mana;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/**
 * Freezes mana regeneration for the duration of a pending spell.
 *
 * <p>While a spell is pending (and {@code MoManaConfig.mana.freezeRegenWhileSpellPending} is set),
 * a transient {@code ADD_MULTIPLIED_TOTAL -1} modifier is placed on Mo Mana's regen attribute and on
 * every regen attribute listed in {@code MoManaConfig.compat.freezeManaRegenAttributes}, and removed
 * again once the spell is no longer pending.
 */
public final class ManaRegenFreeze {
    /**
     * Stable id for our modifier — unique within that attribute's modifier map.
     */
    private static final ResourceLocation MODIFIER_ID = MoMana.id("spell_pending_freeze");

    /**
     * ADD_MULTIPLIED_TOTAL with -1 multiplies the final value by (1 - 1), which brings regen to 0
     * whatever other modifiers apply.
     */
    private static final AttributeModifier FREEZE = new AttributeModifier(MODIFIER_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    private ManaRegenFreeze() {
    }

    /**
     * Adds or removes the freeze modifier on {@code player}'s regen attributes to match {@code
     * pending}. Cheap no-op when nothing changes.
     */
    public static void reconcile(ServerPlayer player, boolean pending) {
        // With the config off, each call removes any freeze left from earlier, so changing the
        // setting takes effect on the next tick.
        final boolean freeze = pending && MoManaConfig.get().mana.freezeRegenWhileSpellPending;
        apply(player, ManaAttributes.MANA_REGEN, freeze);
        // Ids in the list that are malformed or unregistered are skipped without error.
        for (String id : MoManaConfig.get().compat.freezeManaRegenAttributes) {
            final Holder<Attribute> attribute = lookup(id);
            if (attribute != null) {
                apply(player, attribute, freeze);
            }
        }
    }

    private static void apply(ServerPlayer player, Holder<Attribute> attribute, boolean freeze) {
        final AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return; // the player has no instance of this attribute — nothing to freeze
        }
        // Only the presence of our id is checked, so a modifier under this id is never added
        // twice.
        final boolean present = instance.getModifier(MODIFIER_ID) != null;
        if (freeze == present) {
            return;
        }
        if (freeze) {
            // A transient modifier is not saved with the player, so a freeze never persists across
            // a save and reload.
            instance.addTransientModifier(FREEZE);
        } else {
            instance.removeModifier(MODIFIER_ID);
        }
    }

    @Nullable
    private static Holder<Attribute> lookup(String id) {
        final ResourceLocation identifier = ResourceLocation.tryParse(id);
        // tryParse returns null for malformed ids instead of throwing, so bad config entries are
        // simply ignored.
        if (identifier == null || !BuiltInRegistries.ATTRIBUTE.containsKey(identifier)) {
            return null;
        }
        return BuiltInRegistries.ATTRIBUTE.getHolder(ResourceKey.create(BuiltInRegistries.ATTRIBUTE.key(), identifier)).orElse(null);
    }
}
