/** Stand-in for Minecraft's PlayerAdvancements (not served here): one player's progress on each advancement. */
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria()));
    }

    /** Grants one criterion; true only when it was not granted before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        // No rewards or chat announcement follow a completed advancement here, unlike Minecraft.
        return getOrStartProgress(advancement).grantProgress(criterion);
    }
}
