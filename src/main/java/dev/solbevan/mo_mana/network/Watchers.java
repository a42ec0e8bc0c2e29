package dev.solbevan.mo_mana.network;

import java.util.List;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Server-side queries for which players should receive a packet. */
public final class Watchers {
    private Watchers() {
    }

    /** Players in {@code world} within {@code radius} blocks of {@code center}. */
    public static List<ServerPlayer> around(ServerLevel world, Vec3 center, double radius) {
        // Comparing squared distances avoids a square root per player; radius 10 gives a bound of
        // 100, and the edge is inclusive.
        double radiusSq = radius * radius;
        return world.getPlayers(player -> player.distanceToSqr(center) <= radiusSq);
    }

    /** Players tracking the chunk the entity is in; empty outside a server level. */
    public static List<ServerPlayer> tracking(Entity entity) {
        // Only a ServerLevel has a chunk map to ask; on any other level the result is an empty
        // immutable list.
        if (entity.level() instanceof ServerLevel world) {
            ServerChunkCache chunks = world.getChunkSource();
            // The false argument asks the chunk map for all tracking players, not only those at
            // the chunk's boundary.
            return chunks.chunkMap.getPlayers(entity.chunkPosition(), false);
        }
        return List.of();
    }
}
