/**
 * Stand-in for Minecraft's ClientLevel (not served here): the level as the client sees it. {@link #track} keeps
 * plain copies of the server level's time, blocks and entities, as the game's entity tracking would; the particles
 * added to it are kept (nothing is drawn).
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Every particle added so far, oldest first. */
    public final List<ParticleOptions> particles = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    /**
     * Brings this level up to date with {@code server}: its game time and blocks, and for each server entity a
     * copy with the same id and UUID ({@code local} stands for {@code localOnServer}) holding its position, facing,
     * age, synced data, health, hands and game mode. Copies of entities the server no longer has leave.
     */
    public void track(Level server, Entity localOnServer, LocalPlayer local) {
        setGameTime(server.getGameTime());
        blocks.clear();
        blocks.putAll(server.blocks());
        Set<Integer> present = new HashSet<>();
        for (Entity source : List.copyOf(server.entities())) {
            Entity copy = source == localOnServer ? local : getEntity(source.getId());
            if (copy == null) {
                copy = source instanceof Player player ? new RemotePlayer(this, player.getScoreboardName())
                        : source.getType().create(this);
                if (copy == null) continue;
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                copy.setPos(source.position());
                addFreshEntity(copy);
            }
            present.add(copy.getId());
            copy(source, copy, copy != local);
        }
        entities.removeIf(entity -> !present.contains(entity.getId()));
    }

    private static void copy(Entity from, Entity to, boolean facing) {
        to.xo = to.getX();
        to.yo = to.getY();
        to.zo = to.getZ();
        to.setPos(from.position());
        to.setDeltaMovement(from.getDeltaMovement());
        if (facing) {
            to.setYRot(from.getYRot());
            to.setXRot(from.getXRot());
        }
        to.tickCount = from.tickCount;
        to.getEntityData().assignValues(from.getEntityData());
        if (from instanceof LivingEntity source && to instanceof LivingEntity target) {
            target.yBodyRotO = target.yBodyRot;
            target.yBodyRot = source.yBodyRot;
            target.setHealth(source.getHealth());
            for (InteractionHand hand : InteractionHand.values()) target.setItemInHand(hand, source.getItemInHand(hand).copy());
        }
        if (from instanceof Player source && to instanceof Player target) {
            target.setCreative(source.isCreative());
            target.setSpectator(source.isSpectator());
        }
    }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                            double dx, double dy, double dz) {
        particles.add(particle);
    }
}
