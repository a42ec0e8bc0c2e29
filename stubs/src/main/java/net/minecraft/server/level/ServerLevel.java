/** Stand-in for Minecraft's ServerLevel (not served here): a server-side Level with data storage and a chunk cache. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, RandomSource random) {
        // The server is ignored here, so this level keeps no link back to it.
        super(false, random);
    }

    public ServerLevel(MinecraftServer server) {
        this(server, RandomSource.create());
    }

    /** One tick of this level: the clock moves on and every entity ticks; removed entities leave. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** The level as saved: game time, blocks and saved data (entities are not kept). */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", getGameTime());
        ListTag saved = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos.asLong());
            entry.put("State", NbtUtils.writeBlockState(state));
            saved.add(entry);
        });
        tag.put("Blocks", saved);
        tag.put("Data", dataStorage.save());
        return tag;
    }

    /** Takes on what {@link #save} wrote, replacing this level's time, blocks and saved data. */
    public void load(CompoundTag tag) {
        setGameTime(tag.getLong("Time"));
        blocks.clear();
        ListTag saved = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag entry = saved.getCompound(i);
            blocks.put(BlockPos.of(entry.getLong("Pos")), NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), entry.getCompound("State")));
        }
        dataStorage.load(tag.getCompound("Data"));
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (uuid.equals(entity.getUUID())) return entity;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) out.add(player);
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (filter.test(player)) out.add(player);
        }
        return out;
    }

    /** Sends particles to nearby clients; nothing is sent here. Returns how many players would receive them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Always 0 here; Minecraft sends the particle packets and counts the players reached.
        return 0;
    }
}
