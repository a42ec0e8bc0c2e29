/** Stand-in for Minecraft's Player (not served here): a player entity with a name, game mode flags and hands. */
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private boolean creative;
    private boolean spectator;
    private boolean ignoreFallDamageFromCurrentImpulse;
    public int experienceLevel;

    /**
     * Takes a plain name, where Minecraft's Player takes a game profile, a spawn position and a
     * rotation.
     */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean isCreative() {
        // A stored flag here; in Minecraft the game mode decides this.
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** Shows a message in chat, or above the hotbar when {@code actionBar}; draws nothing here. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Plays a sound to this player only; silent here. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void setIgnoreFallDamageFromCurrentImpulse(boolean ignore) {
        this.ignoreFallDamageFromCurrentImpulse = ignore;
    }

    // ---- persistence (mixin targets) ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the experience level and this flag are saved, unlike Minecraft's Player, which also
        // saves inventory, score and experience progress.
        tag.putInt("XpLevel", experienceLevel);
        tag.putBoolean("ignore_fall_damage_from_current_explosion", ignoreFallDamageFromCurrentImpulse);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        experienceLevel = tag.getInt("XpLevel");
        ignoreFallDamageFromCurrentImpulse = tag.getBoolean("ignore_fall_damage_from_current_explosion");
    }
}
