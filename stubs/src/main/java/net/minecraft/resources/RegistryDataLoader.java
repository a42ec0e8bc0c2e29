/** Stand-in for Minecraft's RegistryDataLoader (not served here): fills data-driven registries from data/NAMESPACE/REGISTRY/*.json on the class path. */
package net.minecraft.resources;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.world.damagesource.DamageType;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /** Registers every data/NAMESPACE/damage_type/NAME.json as NAMESPACE:NAME (message_id, exhaustion). */
    public static Registry<DamageType> loadDamageTypes(Registry<DamageType> registry) {
        String dir = "damage_type/";
        new ClassPathResourceManager(PackType.SERVER_DATA).listResources("damage_type", id -> id.getPath().endsWith(".json"))
                .forEach((file, resource) -> {
                    JsonObject json = ClassPathResourceManager.readJson(resource).getAsJsonObject();
                    String name = file.getPath().substring(dir.length(), file.getPath().length() - ".json".length());
                    // Minecraft's damage type codec requires scaling and exhaustion; this stub
                    // ignores scaling, effects and death_message_type, and gives 0 for a missing
                    // exhaustion.
                    registry.register(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name), new DamageType(
                            json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
                });
        return registry;
    }
}
