/** Stand-in for Architectury's Platform: config folder, loaded mods and environment of this run. */
package dev.architectury.platform;

import dev.architectury.utils.Env;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class Platform {
    private static Path configFolder = Paths.get("config");
    private static final Set<String> LOADED_MODS = new LinkedHashSet<>();

    private Platform() {
    }

    public static Path getConfigFolder() {
        return configFolder;
    }

    public static void setConfigFolder(Path folder) {
        configFolder = folder;
    }

    public static boolean isModLoaded(String id) {
        // Answers from this set only, while Architectury asks the mod loader.
        return LOADED_MODS.contains(id);
    }

    /** The ids isModLoaded answers true for; mutable, filled by whoever sets up the run. */
    public static Set<String> getLoadedMods() {
        return LOADED_MODS;
    }

    public static Env getEnvironment() {
        return FMLEnvironment.dist == Dist.CLIENT ? Env.CLIENT : Env.SERVER;
    }
}
