/*
 * On each client resource reload, it first registers the built-in rune patterns and then loads
 * every JSON file under runes/ in the loaded packs as a template for a rune. The rune id comes
 * from the file path with the folder and extension removed. A file that fails to open or load is
 * logged and skipped without stopping the others.
 */
package dev.solbevan.mo_mana.client;

import dev.architectury.registry.ReloadListenerRegistry;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;

import java.io.BufferedReader;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class RuneResourceLoader implements ResourceManagerReloadListener {

    private static final String DIRECTORY = "runes";

    private static final ResourceLocation ID = MoMana.id("rune_templates");

    private RuneResourceLoader() {}

    public static void register() {
        ReloadListenerRegistry.register(PackType.CLIENT_RESOURCES, new RuneResourceLoader(), ID);
    }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        // Built-ins are registered before any file, so a JSON file for the same rune id is applied
        // after them.
        RunePatternRegistry.registerBuiltins();
        Map<ResourceLocation, Resource> resources = manager.listResources(DIRECTORY,
                path -> path.getPath().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation runeId = toRuneId(entry.getKey());
            if (runeId == null) {
                continue;
            }
            // try-with-resources closes the reader even when loading throws. Catching Exception
            // per file keeps one bad template from aborting the reload.
            try (BufferedReader reader = entry.getValue().openAsReader()) {
                RunePatternRegistry.loadFromJson(runeId, reader);
                MoMana.LOGGER.debug("Loaded rune template override {}", runeId);
            } catch (Exception e) {
                MoMana.LOGGER.error("Failed to load rune template {}", entry.getKey(), e);
            }
        }
    }

    /**
     * For example, examplepack:runes/fire/spark.json becomes examplepack:fire/spark, so subfolders
     * stay part of the rune path and the namespace is kept.
     */
    private static ResourceLocation toRuneId(ResourceLocation resourceId) {
        String path = resourceId.getPath();
        if (path.startsWith(DIRECTORY + "/") && path.endsWith(".json")) {
            String trimmed = path.substring(DIRECTORY.length() + 1, path.length() - ".json".length());
            return ResourceLocation.fromNamespaceAndPath(resourceId.getNamespace(), trimmed);
        }
        // A path outside runes/ or not ending in .json gives null, and the caller skips that
        // entry.
        return null;
    }
}
