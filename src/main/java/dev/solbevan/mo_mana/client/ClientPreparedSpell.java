package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Client mirror of the prepared spell sent by the server, for local UI.
 */
public final class ClientPreparedSpell {
    /**
     * Starts empty, so isPresent is false until the server sends a spell.
     */
    private static PreparedSpellS2CPayload latest = PreparedSpellS2CPayload.EMPTY;

    private ClientPreparedSpell() {}

    public static void update(PreparedSpellS2CPayload payload) {
        latest = payload;
    }

    public static boolean isPresent() {
        return latest.isPresent();
    }

    /** Mana the held spell committed. */
    public static double committedMana() {
        return latest.committedMana();
    }

    /** Prepared spells queued behind the held one. */
    public static int queuedCount() {
        return latest.queuedCount();
    }

    /** The held spell's locked tier, if any. */
    public static @Nullable ManipulationTier lockedTier() {
        return latest.lockedTier();
    }

    /** The current recast chain on the held spell. */
    public static int recastChain() {
        return latest.recastChain();
    }

    public static @Nullable RuneDefinition rune() {
        // The rune is looked up in the local registry by id each call.
        return latest.rune() == null ? null : RuneDefinitionRegistry.get(latest.rune());
    }

    public static @Nullable ManaManipulation manipulation() {
        RuneDefinition rune = rune();
        return rune == null ? null : rune.manipulation();
    }

    public static @Nullable SpellForm form() {
        // The form is looked up in the local registry by id each call.
        return latest.form() == null ? null : SpellFormRegistry.get(latest.form());
    }
}
