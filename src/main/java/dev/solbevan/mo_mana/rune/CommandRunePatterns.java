package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.resources.ResourceLocation;

/** Patterns for the command runes. */
public final class CommandRunePatterns {

    /** The recast command rune's pattern id. */
    public static final ResourceLocation RECAST = MoMana.id("command/recast");

    private static final int SWIRL_SAMPLES = 36;

    private CommandRunePatterns() {
    }

    /** Registers every command rune pattern. */
    public static void register() {
        // The recast pattern id is registered only in the pattern registry, never as a rune, so
        // RuneDefinitionRegistry.byPattern returns null for it.
        RunePatternRegistry.register(RunePattern.of(RECAST, RuneGlyphs.swirl(SWIRL_SAMPLES)));
    }
}
