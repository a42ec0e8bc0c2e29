package dev.solbevan.mo_mana.world;

import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Owns every block a conjuration has placed, so the structure can fade away instead of leaving
 * permanent terrain behind. Stored as per-level {@link SavedData}.
 *
 * <p>Each {@link Structure} remembers the exact {@link BlockPos}→{@link BlockState} placements it
 * made. Crumbling a structure puts back each block it actually replaced, verified against the live
 * world, so the crumble never touches a block that has since been changed. Shortly before expiry
 * the structure emits its manipulation's trail particles, then peels blocks away a few per tick.
 */
public class ConjuredStructureManager extends SavedData {

    private static final String ID = "mo_mana_conjured_structures";

    /** Hard ceiling on tracked block placements, so a runaway spell cannot balloon the save file. */
    private static final int MAX_TRACKED_BLOCKS = 20_000;

    private final List<Structure> structures = new ArrayList<>();
    private int trackedBlocks;

    public static final SavedData.Factory<ConjuredStructureManager> TYPE = new SavedData.Factory<>(
            ConjuredStructureManager::new, ConjuredStructureManager::fromNbt, null);

    public static ConjuredStructureManager get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE, ID);
    }

    /** Opens a new, empty structure for the given owner and manipulation. */
    public Structure newStructure(ServerLevel world, @Nullable UUID owner,
                                  @Nullable ResourceLocation manipulation, int lifetimeTicks) {
        return new Structure(owner, manipulation, world.getGameTime() + Math.max(1, lifetimeTicks));
    }

    /**
     * Places {@code state} at {@code pos}, recording what it replaced so it can later be restored.
     * Returns {@code false} when the block budget is exhausted, the position is out of build
     * height, the position already holds {@code state}, or the world refuses the change.
     */
    public boolean place(ServerLevel world, Structure structure, BlockPos pos, BlockState state) {
        // The structure's pending placements count against the budget too, because they join
        // trackedBlocks only on commit.
        if (trackedBlocks + structure.placements.size() >= MAX_TRACKED_BLOCKS) return false;
        if (world.isOutsideBuildHeight(pos)) return false;
        BlockState previous = world.getBlockState(pos);
        // An unchanged position is not recorded, so crumbling can never "restore" a block the
        // spell did not change.
        if (previous.equals(state)) return false;
        if (!world.setBlockAndUpdate(pos, state)) return false;
        // The record is added only after the world accepts the change, so each placement holds a
        // replacement that really happened.
        structure.placements.add(new Placement(pos.immutable(), state, previous));
        return true;
    }

    /** Registers a finished structure so it is tracked and eventually crumbles. */
    public void commit(ServerLevel world, Structure structure) {
        // Empty structures are dropped here, so the tick loop never keeps an entry it could not
        // remove.
        if (structure.isEmpty()) return;
        structures.add(structure);
        trackedBlocks += structure.blockCount();
        setDirty();
    }

    /** Expires every structure owned by {@code owner} at once. */
    public void dismissAllOwnedBy(ServerLevel world, UUID owner) {
        long now = world.getGameTime();
        for (Structure structure : structures) {
            // Expiry is set to now, so the next tick starts crumbling instead of removing the
            // blocks immediately.
            if (owner.equals(structure.owner)) structure.expiresAt = now;
        }
        setDirty();
    }

    /** {@code true} when {@code entity} conjured a surviving block at {@code pos}. */
    public boolean isOwnedBy(BlockPos pos, UUID entity) {
        for (Structure structure : structures) {
            if (!entity.equals(structure.owner)) continue;
            for (Placement placement : structure.placements) {
                if (placement.pos().equals(pos)) return true;
            }
        }
        return false;
    }

    private void tick(ServerLevel world) {
        if (structures.isEmpty()) return;
        long now = world.getGameTime();
        int warning = Math.max(0, MoManaConfig.get().conjuration.structureDecayWarningTicks);
        int crumbleRate = Math.max(1, MoManaConfig.get().conjuration.structureCrumbleBlocksPerTick);
        boolean changed = false;

        Iterator<Structure> iterator = structures.iterator();
        while (iterator.hasNext()) {
            Structure structure = iterator.next();
            // A structure stays in the list, crumbling a batch each tick, until its placements are
            // drained.
            if (now >= structure.expiresAt) {
                crumble(world, structure, crumbleRate);
                changed = true;
                if (structure.isEmpty()) iterator.remove();
            } else if (structure.expiresAt - now <= warning && now % 8 == 0) {
                warn(world, structure);
            }
        }
        if (changed) setDirty();
    }

    private void crumble(ServerLevel world, Structure structure, int maxBlocks) {
        // Peel the most recently placed blocks first.
        for (int i = 0; i < maxBlocks && !structure.placements.isEmpty(); i++) {
            // Removing from the end keeps removal cheap and undoes layers in reverse placement
            // order.
            Placement placement = structure.placements.remove(structure.placements.size() - 1);
            // Decremented even when the block is not restored, because the placement is no longer
            // tracked either way.
            trackedBlocks--;
            // Only restore what is still the conjured block; never overwrite a player's work.
            if (world.getBlockState(placement.pos()).equals(placement.placed())) {
                world.setBlockAndUpdate(placement.pos(), placement.previous());
                // Event 2001 plays the block-break particles and sound for the removed conjured
                // block.
                world.levelEvent(2001, placement.pos(), Block.getId(placement.placed()));
            }
        }
    }

    private void warn(ServerLevel world, Structure structure) {
        ManaManipulation manipulation = structure.manipulation == null
                ? null : ManaManipulationRegistry.get(structure.manipulation);
        // Structures with no manipulation, or one not in the registry, crumble with no warning
        // particles.
        if (manipulation == null || structure.placements.isEmpty()) return;
        // A few particles above random blocks each warning beat.
        int samples = Math.min(4, structure.placements.size());
        for (int i = 0; i < samples; i++) {
            Placement placement = structure.placements.get(world.random.nextInt(structure.placements.size()));
            BlockPos pos = placement.pos();
            world.sendParticles(manipulation.trailParticle(),
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                    1, 0.3, 0.05, 0.3, 0.005);
        }
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Structure structure : structures) {
            CompoundTag compound = new CompoundTag();
            if (structure.owner != null) compound.putUUID("Owner", structure.owner);
            if (structure.manipulation != null) compound.putString("Manipulation", structure.manipulation.toString());
            compound.putLong("ExpiresAt", structure.expiresAt);
            ListTag blocks = new ListTag();
            for (Placement placement : structure.placements) {
                CompoundTag entry = new CompoundTag();
                // Positions are packed to a long; BlockPos.of in fromNbt unpacks the same
                // encoding.
                entry.putLong("Pos", placement.pos().asLong());
                entry.put("Placed", NbtUtils.writeBlockState(placement.placed()));
                entry.put("Previous", NbtUtils.writeBlockState(placement.previous()));
                blocks.add(entry);
            }
            compound.put("Blocks", blocks);
            list.add(compound);
        }
        nbt.put("Structures", list);
        return nbt;
    }

    private static ConjuredStructureManager fromNbt(CompoundTag nbt, HolderLookup.Provider lookup) {
        ConjuredStructureManager manager = new ConjuredStructureManager();
        var blockLookup = BuiltInRegistries.BLOCK.asLookup();
        ListTag list = nbt.getList("Structures", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag compound = list.getCompound(i);
            Structure structure = new Structure(
                    compound.hasUUID("Owner") ? compound.getUUID("Owner") : null,
                    ResourceLocation.tryParse(compound.getString("Manipulation")),
                    compound.getLong("ExpiresAt"));
            ListTag blocks = compound.getList("Blocks", Tag.TAG_COMPOUND);
            for (int j = 0; j < blocks.size(); j++) {
                CompoundTag entry = blocks.getCompound(j);
                structure.placements.add(new Placement(
                        BlockPos.of(entry.getLong("Pos")),
                        NbtUtils.readBlockState(blockLookup, entry.getCompound("Placed")),
                        NbtUtils.readBlockState(blockLookup, entry.getCompound("Previous"))));
            }
            // Empty structures are dropped on load, and trackedBlocks is rebuilt from what
            // remains, so the budget stays consistent with saved data.
            if (!structure.isEmpty()) {
                manager.structures.add(structure);
                manager.trackedBlocks += structure.blockCount();
            }
        }
        return manager;
    }

    /** Registers the per-level tick hook. Call once during mod init. */
    public static void registerTickHook() {
        // The data is fetched, or created, per level each tick, so every dimension keeps its own
        // structures and budget.
        TickEvent.SERVER_LEVEL_POST.register(world -> get(world).tick(world));
    }

    // --- Value types ---------------------------------------------------------------------------

    /** One placed block: where it is, what was conjured there, and what it replaced. */
    private record Placement(BlockPos pos, BlockState placed, BlockState previous) {}

    /** A conjuration: who raised it, which manipulation animates its warnings, and its clock. */
    public static final class Structure {
        @Nullable
        private final UUID owner;
        @Nullable
        private final ResourceLocation manipulation;
        private final List<Placement> placements = new ArrayList<>();
        /**
         * Not final, since dismissAllOwnedBy moves it forward to end a structure early.
         */
        private long expiresAt;

        private Structure(@Nullable UUID owner, @Nullable ResourceLocation manipulation, long expiresAt) {
            this.owner = owner;
            this.manipulation = manipulation;
            this.expiresAt = expiresAt;
        }

        public int blockCount() {
            return placements.size();
        }

        public boolean isEmpty() {
            return placements.isEmpty();
        }

        @Nullable
        public UUID owner() {
            return owner;
        }
    }
}
