package dev.solbevan.mo_mana.catastrophe;

import net.minecraft.network.chat.Component;

/**
 * One thing that can go wrong with an overdrawn spell.
 */
public interface CatastropheEffect {
    /**
     * Receives the context after the form has adjusted it, so origin and strength may differ from
     * the rolled values.
     */
    void apply(CatastropheContext context);

    /** Shown to the casting player when this effect fires. */
    Component description();
}
