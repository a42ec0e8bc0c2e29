/** Stand-in for Minecraft's TagLoader (not served here): reads tag files data/NAMESPACE/tags/REGISTRY/PATH.json from the class path. */
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClassPathResourceManager;

public final class TagLoader {
    private static final ClassPathResourceManager DATA = new ClassPathResourceManager(PackType.SERVER_DATA);
    private static final Map<String, Set<ResourceLocation>> LOADED = new HashMap<>();

    private TagLoader() {
    }

    /** The ids in the tag, with the entries of the tags it names ("#namespace:path") included; empty without a file. */
    public static Set<ResourceLocation> members(TagKey<?> tag) {
        return members(tag.registry().location().getPath(), tag.location());
    }

    private static synchronized Set<ResourceLocation> members(String registry, ResourceLocation tag) {
        String file = "tags/" + registry + "/" + tag.getPath() + ".json";
        Set<ResourceLocation> ids = LOADED.get(tag.getNamespace() + ":" + file);
        if (ids != null) {
            return ids;
        }
        ids = new HashSet<>();
        LOADED.put(tag.getNamespace() + ":" + file, ids);
        var resource = DATA.getResource(ResourceLocation.fromNamespaceAndPath(tag.getNamespace(), file));
        if (resource.isPresent()) {
            for (JsonElement value : ClassPathResourceManager.readJson(resource.get()).getAsJsonObject().getAsJsonArray("values")) {
                // Only the id of an object entry is read, so an entry's required flag and a file's
                // replace flag go unused; Minecraft fails to load a tag whose required entry is
                // missing.
                String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (id.startsWith("#")) {
                    ids.addAll(members(registry, ResourceLocation.parse(id.substring(1))));
                } else {
                    ids.add(ResourceLocation.parse(id));
                }
            }
        }
        return ids;
    }
}
