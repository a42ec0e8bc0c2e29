/** Stand-in for Minecraft's ClientboundSetEntityMotionPacket (not served here): an entity's new velocity. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId(), entity.getDeltaMovement());
    }

    /**
     * Stores neither argument, whereas Minecraft's packet keeps the id and the velocity.
     */
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
    }
}
