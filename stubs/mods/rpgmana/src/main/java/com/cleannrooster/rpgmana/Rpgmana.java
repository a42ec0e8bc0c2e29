/** Stand-in for RPGMana's mod class (RPGMana is not served here): registers its two attributes at load. */
package com.cleannrooster.rpgmana;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.fml.common.Mod;

@Mod("rpgmana")
public final class Rpgmana {
    /** The pool's size. */
    public static final Holder<Attribute> MANA = register("mana", 100.0);
    /** Mana regained each tick. */
    public static final Holder<Attribute> MANA_REGEN = register("manaregen", 0.25);

    private static Holder<Attribute> register(String name, double defaultValue) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("rpgmana", name),
                new RangedAttribute("attribute.name.rpgmana." + name, defaultValue, 0.0, 1.0e6).setSyncable(true));
    }

    /** Whether RPGMana serves Iron's Spells' mana; only when the run sets -Drpgmana.usingIronsMana=true. */
    public static boolean usingIronsMana() {
        return Boolean.getBoolean("rpgmana.usingIronsMana");
    }
}
