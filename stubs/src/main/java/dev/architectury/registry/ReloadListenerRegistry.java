/** Stand-in for Architectury's ReloadListenerRegistry: listeners run when client or server resources reload. */
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/**
 * Only records listeners per pack type, for listeners() to hand back; Architectury itself hands
 * them to the loader's reload.
 */
public final class ReloadListenerRegistry {
    /** One registered listener with its id. */
    public record Registration(ResourceLocation id, PreparableReloadListener listener) {}

    private static final Map<PackType, List<Registration>> LISTENERS = new EnumMap<>(PackType.class);

    private ReloadListenerRegistry() {
    }

    public static void register(PackType type, PreparableReloadListener listener, ResourceLocation id) {
        LISTENERS.computeIfAbsent(type, t -> new ArrayList<>()).add(new Registration(id, listener));
    }

    public static List<Registration> listeners(PackType type) {
        return Collections.unmodifiableList(LISTENERS.getOrDefault(type, List.of()));
    }
}
