/*
 * Carries an area ground effect from server to client. The of method copies a GroundField's flood
 * cells into wire-level Cell records and stores the effect and cloud types as byte ordinals. CODEC
 * serialises the record through write and read. toField turns a received payload back into a
 * GroundField, starting at a tick the caller supplies. A field without a cloud is sent as
 * NO_CLOUD, and cloudType maps that back to null.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

/**
 * Server to client: an area ground effect (the flood cells, the effect type, its origin and timing,
 * and an optional cloud).
 */
public record GroundEffectS2CPayload(byte typeOrdinal, byte cloudOrdinal, BlockPos origin, List<Cell> cells,
                                     int cellIntervalTicks, int groundDurationTicks, int cloudDurationTicks)
        implements CustomPacketPayload {

    /**
     * Largest cell count that read accepts. write does not check this bound itself.
     */
    public static final int MAX_CELLS = 768;
    /**
     * Bias added to dx and dz before writing and removed after reading, so offsets from -32 upward
     * travel as non-negative varints (for example -32 becomes 0 and 5 becomes 37).
     */
    public static final int MAX_OFFSET = 32;
    /** Cloud ordinal sentinel for "no cloud". */
    public static final byte NO_CLOUD = -1;

    /**
     * Identifier under the mod's namespace. type() returns it, and MoManaNetworking registers
     * CODEC against it.
     */
    public static final CustomPacketPayload.Type<GroundEffectS2CPayload> ID =
            new CustomPacketPayload.Type<>(MoMana.id("ground_effect"));

    /**
     * ofMember pairs the instance method write with the static read, so the two must handle the
     * fields in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GroundEffectS2CPayload> CODEC =
            StreamCodec.ofMember(GroundEffectS2CPayload::write, GroundEffectS2CPayload::read);

    /** One flood cell: column offsets from the origin, the surface Y offset, and the flood distance. */
    public record Cell(int dx, int dz, float surfaceYOffset, int distance) {}

    /**
     * Converts each SurfaceFlood.Cell one-to-one and keeps list order. Enum ordinals are narrowed
     * to byte, so they only survive as non-negative values below 128. The field's start tick is
     * not carried; toField takes it from the receiver.
     */
    public static GroundEffectS2CPayload of(final GroundField field) {
        final List<Cell> cells = new ArrayList<>(field.cells().size());
        for (final SurfaceFlood.Cell cell : field.cells()) {
            cells.add(new Cell(cell.dx(), cell.dz(), cell.surfaceYOffset(), cell.distance()));
        }
        return new GroundEffectS2CPayload(
                (byte) field.type().ordinal(),
                field.cloud() == null ? NO_CLOUD : (byte) field.cloud().ordinal(),
                field.origin(),
                cells,
                field.cellIntervalTicks(),
                field.groundDurationTicks(),
                field.cloudDurationTicks()
        );
    }

    /**
     * Resolved from the stored byte on each call rather than cached.
     */
    public GroundEffectType groundType() {
        return GroundEffectType.byOrdinal(this.typeOrdinal);
    }

    @Nullable
    public CloudType cloudType() {
        // Only the exact NO_CLOUD byte means no cloud; every other value goes to
        // CloudType.byOrdinal.
        return this.cloudOrdinal == NO_CLOUD ? null : CloudType.byOrdinal(this.cloudOrdinal);
    }

    /** Rebuild the {@link GroundField}, starting at {@code startTick}. */
    public GroundField toField(final long startTick) {
        // Builds a fresh list of SurfaceFlood.Cell, so the rebuilt field does not share this
        // payload's Cell records or list.
        final List<SurfaceFlood.Cell> rebuilt = new ArrayList<>(this.cells.size());
        for (final Cell cell : this.cells) {
            rebuilt.add(new SurfaceFlood.Cell(cell.dx(), cell.dz(), cell.surfaceYOffset(), cell.distance()));
        }
        return new GroundField(groundType(), cloudType(), this.origin, rebuilt, startTick,
                this.cellIntervalTicks, this.groundDurationTicks, this.cloudDurationTicks);
    }

    private void write(final RegistryFriendlyByteBuf buf) {
        // This order is the wire format: type, cloud, origin, three timings, cell count, then dx,
        // dz, surface offset and distance for each cell.
        buf.writeByte(this.typeOrdinal);
        buf.writeByte(this.cloudOrdinal);
        buf.writeBlockPos(this.origin);
        buf.writeVarInt(this.cellIntervalTicks);
        buf.writeVarInt(this.groundDurationTicks);
        buf.writeVarInt(this.cloudDurationTicks);
        // The count comes before the cells so read can check it before it allocates the list.
        buf.writeVarInt(this.cells.size());
        for (final Cell cell : this.cells) {
            buf.writeVarInt(cell.dx() + MAX_OFFSET);
            buf.writeVarInt(cell.dz() + MAX_OFFSET);
            buf.writeFloat(cell.surfaceYOffset());
            buf.writeVarInt(cell.distance());
        }
    }

    private static GroundEffectS2CPayload read(final RegistryFriendlyByteBuf buf) {
        final byte type = buf.readByte();
        final byte cloud = buf.readByte();
        final BlockPos origin = buf.readBlockPos();
        final int cellIntervalTicks = buf.readVarInt();
        final int groundDurationTicks = buf.readVarInt();
        final int cloudDurationTicks = buf.readVarInt();
        final int count = buf.readVarInt();
        // Rejects a negative or oversized count before the list is sized, so a bad count cannot
        // force a huge allocation. The exception makes decoding of the packet fail.
        if (count < 0 || count > MAX_CELLS) {
            throw new IllegalArgumentException("Invalid ground effect cell count: " + count);
        }
        final List<Cell> cells = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the reads run in dx, dz, surfaceYOffset,
            // distance order, matching write.
            cells.add(new Cell(buf.readVarInt() - MAX_OFFSET, buf.readVarInt() - MAX_OFFSET,
                    buf.readFloat(), buf.readVarInt()));
        }
        return new GroundEffectS2CPayload(type, cloud, origin, cells, cellIntervalTicks, groundDurationTicks, cloudDurationTicks);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
