/** Stand-in for the Spell Power mod's class (not served here): registers its school attributes (spell_power:fire, ...) at load. */
package net.spell_power;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.fml.common.Mod;

@Mod("spell_power")
public final class SpellPowerMod {
    public static final List<Holder<Attribute>> SCHOOLS = List.of(school("arcane"), school("fire"), school("frost"), school("lightning"));

    private static Holder<Attribute> school(String name) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("spell_power", name),
                new RangedAttribute("attribute.name.spell_power." + name, 0.0, 0.0, 2048.0).setSyncable(true));
    }
}
