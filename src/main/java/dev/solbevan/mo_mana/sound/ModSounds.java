/*
 * Declares the mod's sound events and queues them with a platform-neutral deferred register. Each
 * constant is built by the private register(path) as the class initialises. That method creates
 * the event and hands the register a supplier returning that same instance, so the constant and
 * the registry entry are one object. Nothing reaches the game registry until the public register()
 * is called during start-up.
 */
package dev.solbevan.mo_mana.sound;

import dev.architectury.registry.registries.DeferredRegister;
import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    /**
     * Must stay above the constants: static fields initialise in source order, and register(path)
     * would otherwise find this still null.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(MoMana.MOD_ID, Registries.SOUND_EVENT);

    public static final SoundEvent IGNITE_CAST = register("spell.ignite.cast");
    public static final SoundEvent IGNITE_IMPACT = register("spell.ignite.impact");
    public static final SoundEvent EXTRACT_CAST = register("spell.extract.cast");
    public static final SoundEvent EXTRACT_IMPACT = register("spell.extract.impact");
    public static final SoundEvent DESTABILIZE_CAST = register("spell.destabilize.cast");
    public static final SoundEvent DESTABILIZE_IMPACT = register("spell.destabilize.impact");
    public static final SoundEvent LIQUEFY_CAST = register("spell.liquefy.cast");
    public static final SoundEvent LIQUEFY_IMPACT = register("spell.liquefy.impact");
    public static final SoundEvent CONDENSE_CAST = register("spell.condense.cast");
    public static final SoundEvent CONDENSE_IMPACT = register("spell.condense.impact");
    public static final SoundEvent MOBILIZE_CAST = register("spell.mobilize.cast");
    public static final SoundEvent MOBILIZE_IMPACT = register("spell.mobilize.impact");
    public static final SoundEvent PROJECT_CAST = register("spell.project.cast");
    public static final SoundEvent PROJECT_IMPACT = register("spell.project.impact");
    public static final SoundEvent HEAVY_TAIL = register("spell.heavy_tail");
    public static final SoundEvent CAST_PREPARED = register("cast.prepared");
    public static final SoundEvent CATASTROPHE = register("cast.catastrophe");
    public static final SoundEvent UI_RUNE_ACCEPTED = register("ui.rune_accepted");
    public static final SoundEvent UI_RUNE_REJECTED = register("ui.rune_rejected");
    public static final SoundEvent UI_COMMIT = register("ui.commit");
    public static final SoundEvent UI_COMMIT_OVERDRAW = register("ui.commit_overdraw");

    private ModSounds() {
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = MoMana.id(path);
        // Variable range means the hearing distance follows the volume the sound is played at
        // rather than a fixed radius.
        SoundEvent sound = SoundEvent.createVariableRangeEvent(id);
        SOUNDS.register(id, () -> sound);
        return sound;
    }

    /**
     * Flushes every queued event to the sound registry; call it once, after the class has loaded.
     */
    public static void register() {
        SOUNDS.register();
    }
}
