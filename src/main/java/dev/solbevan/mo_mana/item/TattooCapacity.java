package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * The shared formula for the tattoo capacity a mage earns from the runes
 * they know and the runes they have bound.
 */
public final class TattooCapacity {
    private TattooCapacity() {
    }

    /** The capacity a mage has earned from runes alone, above the base slots. */
    public static int earnedBy(ServerPlayer player) {
        MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // Negative config rates count as zero, e.g. 3 known runes at 2 plus 1 bound at 5 gives 11.
        return knowledge.knownRunes().size() * Math.max(0, cfg.capacityPerRune)
                + knowledge.boundCount() * Math.max(0, cfg.capacityPerBoundRune);
    }
}
