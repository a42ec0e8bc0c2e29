/** Stand-in for Minecraft's DefaultAttributes (not served here): the attribute supplier of each living entity type. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    /** Registers (or replaces) the supplier for a type, as a loader's attribute registration does. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The registered supplier; players get Player.createAttributes(); other unregistered types the bare living set. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            supplier = type == EntityType.PLAYER ? Player.createAttributes().build()
                    : LivingEntity.createLivingAttributes().build();
            SUPPLIERS.put(type, supplier);
        }
        return supplier;
    }
}
