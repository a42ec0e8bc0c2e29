/** Stand-in for Minecraft's ServerAdvancementManager (not served here): the loaded advancements by id, one criterion each. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    /** The vanilla advancements this stand-in loads (those the mod's config names by default). */
    private static final String[] VANILLA = {"story/mine_stone", "story/lava_bucket", "husbandry/tactical_fishing",
        "story/enchant_item", "adventure/walk_on_powder_snow_with_leather_boots", "adventure/who_needs_rockets",
        "adventure/very_very_frightening", "story/follow_ender_eye"};

    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        for (String path : VANILLA) {
            // Each gets one criterion named requirement, unlike Minecraft, where criteria come
            // from data.
            add(new AdvancementHolder(ResourceLocation.withDefaultNamespace(path), new Advancement(Set.of("requirement"))));
        }
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public void add(AdvancementHolder holder) {
        advancements.put(holder.id(), holder);
    }
}
