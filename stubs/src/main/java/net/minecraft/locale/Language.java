/** Stand-in for Minecraft's Language (not served here): the en_us texts of every assets/NAMESPACE/lang/en_us.json on the class path. */
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClassPathResourceManager;

public final class Language {
    private static Language instance;
    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    /** Loaded once, on first use. */
    public static synchronized Language getInstance() {
        // Reads every namespace's en_us.json once; the game's default reads only the minecraft
        // namespace's file, and Language.inject can replace it.
        if (instance == null) {
            Map<String, String> texts = new HashMap<>();
            new ClassPathResourceManager(PackType.CLIENT_RESOURCES)
                    .listResources("lang", id -> id.getPath().equals("lang/en_us.json"))
                    .values().forEach(resource -> {
                        for (Map.Entry<String, JsonElement> e : ClassPathResourceManager.readJson(resource).getAsJsonObject().entrySet()) {
                            texts.put(e.getKey(), e.getValue().getAsString());
                        }
                    });
            instance = new Language(texts);
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return texts.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
