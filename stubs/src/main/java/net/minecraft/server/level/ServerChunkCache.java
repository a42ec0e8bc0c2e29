/** Stand-in for Minecraft's ServerChunkCache (not served here): holds the level's chunk map. */
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ServerLevel getLevel() {
        return level;
    }
}
