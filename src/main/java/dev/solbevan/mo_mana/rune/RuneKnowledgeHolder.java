package dev.solbevan.mo_mana.rune;

/**
 * Lets the rune system reach each player's {@link RuneKnowledge} - implemented on
 * {@link net.minecraft.world.entity.player.Player}.
 */
public interface RuneKnowledgeHolder {

    /** The player's knowledge set. */
    RuneKnowledge mo_mana$getRuneKnowledge();
}
