/*
 * Runs the mod's one-time common startup. It loads the config before any registration step, then
 * registers the content registries, networking and the lifecycle hooks of the mana, rune,
 * advancement and tattoo managers. Next it attaches the per-level tick and unload handlers, the
 * conjured-structure tick hook and the command registration. Finally it may warn about a compat
 * setting and logs how many entries the main registries hold. Each stage hands its work to other
 * classes; this class owns no state of its own.
 */
package dev.solbevan.mo_mana;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.command.MoManaCommand;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.CloudTicker;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundTicker;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.TattooLoot;
import dev.solbevan.mo_mana.item.TattooTrades;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneAdvancements;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.FrostRush;
import dev.solbevan.mo_mana.spell.SignatureSpells;
import dev.solbevan.mo_mana.spell.SpellBehaviourRegistry;
import dev.solbevan.mo_mana.world.ConjuredStructureManager;
import dev.solbevan.mo_mana.world.DripstoneStorms;

public final class MoManaMod {

    private MoManaMod() {
    }

    /**
     * Each call adds the tick, unload and command handlers again, so a second call would run every
     * ticker twice per level tick.
     */
    public static void init() {
        MoManaConfig.load();
        ManaAttributes.register();
        ModSounds.register();
        ModItems.register();
        ManaManipulations.register();
        ModBlocks.register();
        TattooLoot.register();
        TattooTrades.register();
        SpellForms.register();
        RuneDefinitions.register();
        RunePatternRegistry.registerBuiltins();
        ModEntities.register();
        SignatureSpells.register();

        MoManaNetworking.registerCommon();

        ManaManager.registerLifecycleHooks();
        RuneKnowledgeManager.registerLifecycleHooks();
        RuneAdvancements.registerLifecycleHooks();
        Tattoos.registerLifecycleHooks();

        // Per-tick tickers + per-world cleanup on unload.
        TickEvent.SERVER_LEVEL_POST.register(world -> {
            // After each server level finishes its tick, the five tickers run for that level in
            // this fixed order.
            GroundEffects.tick(world);
            CloudTicker.tick(world);
            GroundTicker.tick(world);
            DripstoneStorms.tick(world);
            FrostRush.tick(world);
        });
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(world -> {
            // Only these three tickers get a clear call when a level unloads; CloudTicker and
            // GroundTicker have none here.
            GroundEffects.clear(world);
            DripstoneStorms.clear(world);
            FrostRush.clear(world);
        });
        // The conjured-structure manager registers its own tick hook instead of joining the lambda
        // above.
        ConjuredStructureManager.registerTickHook();

        // The method reference receives the arguments of each command registration event.
        CommandRegistrationEvent.EVENT.register(MoManaCommand::register);

        // This only logs a warning at startup; nothing else here changes when overdraw is
        // impossible.
        if (ManaCompat.overdrawImpossible()) {
            MoMana.LOGGER.warn(
                    "RPGMana is deferring to Iron's Spells 'n Spellbooks, which requires a spell's full cost "
                            + "up front. No cast can reach mana debt, so overdraw and catastrophe will never occur.");
        }

        // The counts are logged last, after every register call above has run. The behaviour count
        // therefore comes after SignatureSpells.register.
        MoMana.LOGGER.info(
                "{} initialised: {} manipulations, {} forms, {} runes, {} signature routes.",
                MoMana.MOD_NAME,
                ManaManipulationRegistry.all().size(),
                SpellFormRegistry.all().size(),
                RuneDefinitionRegistry.all().size(),
                SpellBehaviourRegistry.size());
    }
}
