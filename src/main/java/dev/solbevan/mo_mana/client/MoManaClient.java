/*
 * Sets up the mod's client side. It registers key mappings, loads the HUD layout, opens item
 * screens on right click, and registers renderers and the rune template reload listener. It also
 * installs one receiver per server-to-client payload, and each receiver passes its work to
 * context.queue so that client state is changed on the game thread. A post-tick handler turns key
 * presses into compose, order and bind actions, then advances input, cursor lock, ground effects
 * and particle patterns. Join and quit handlers wipe per-session state, and a HUD handler draws
 * the cast flash, mana HUD and casting overlay.
 */
package dev.solbevan.mo_mana.client;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.client.level.entity.EntityRendererRegistry;
import dev.architectury.registry.client.rendering.RenderTypeRegistry;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.client.hud.CastCircleFlash;
import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.client.hud.ManaHudConfig;
import dev.solbevan.mo_mana.client.hud.ManaHudEditorScreen;
import dev.solbevan.mo_mana.client.hud.ManaHudOverlay;
import dev.solbevan.mo_mana.client.particle.SpellParticlePatternPlayer;
import dev.solbevan.mo_mana.client.render.CastingCircleRenderer;
import dev.solbevan.mo_mana.client.render.ConjuredEntityRenderer;
import dev.solbevan.mo_mana.client.render.GroundEffectRenderer;
import dev.solbevan.mo_mana.client.render.SpellProjectileRenderer;
import dev.solbevan.mo_mana.client.screen.AnnulmentScreen;
import dev.solbevan.mo_mana.client.screen.RebirthScreen;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.item.AnnulmentItem;
import dev.solbevan.mo_mana.item.RebirthItem;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.network.CompositionCancelledS2CPayload;
import dev.solbevan.mo_mana.network.ConfigSyncS2CPayload;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class MoManaClient {

    private MoManaClient() {}

    public static void init() {
        MoManaKeybinds.register();
        ManaHudConfig.load();

        // The event can also fire on the logical server, as in singleplayer. That side gets pass,
        // so only the client opens a screen, and interruptTrue with the stack ends further
        // handling of the click.
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (!player.level().isClientSide) {
                return CompoundEventResult.pass();
            }
            if (stack.getItem() instanceof AnnulmentItem) {
                Minecraft.getInstance().setScreen(new AnnulmentScreen());
                return CompoundEventResult.interruptTrue(stack);
            }
            if (stack.getItem() instanceof RebirthItem) {
                Minecraft.getInstance().setScreen(new RebirthScreen());
                return CompoundEventResult.interruptTrue(stack);
            }
            return CompoundEventResult.pass();
        });

        // listen defers the call until the block has been registered. Cutout lets the block's
        // fully transparent texels be discarded instead of drawn.
        ModBlocks.DRIPSTONE.listen(block -> RenderTypeRegistry.register(RenderType.cutout(), block));
        GroundEffectRenderer.register();
        CastingCircleRenderer.register();
        RuneResourceLoader.register();
        EntityRendererRegistry.register(ModEntities.SPELL_PROJECTILE, SpellProjectileRenderer::new);
        EntityRendererRegistry.register(ModEntities.CONJURED, ConjuredEntityRenderer::new);

        // The server's JSON overrides the local config for the session, and restoreLocalConfig in
        // the quit handler puts the local one back.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ConfigSyncS2CPayload.ID,
                ConfigSyncS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> MoManaConfig.applyServerConfig(payload.json())));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ManaSyncS2CPayload.ID,
                ManaSyncS2CPayload.CODEC, (payload, context) -> context.queue(() -> ClientManaState.update(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, PreparedSpellS2CPayload.ID,
                PreparedSpellS2CPayload.CODEC, (payload, context) -> context.queue(() -> ClientPreparedSpell.update(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RuneKnowledgeS2CPayload.ID,
                RuneKnowledgeS2CPayload.CODEC, (payload, context) -> context.queue(() -> ClientRuneKnowledge.update(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastFeedbackS2CPayload.ID,
                CastFeedbackS2CPayload.CODEC, (payload, context) -> context.queue(() -> ManaHudOverlay.flash(payload.kind())));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastCircleFlashS2CPayload.ID,
                CastCircleFlashS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> CastCircleFlash.accept(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CompositionCancelledS2CPayload.ID,
                CompositionCancelledS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    // Only reset the overlay when the named session was cancelled.
                    if (ClientCastingManager.cancelComposition(payload.sessionId())) {
                        // The overlay is left alone for a stale id, so a cancel that arrives late
                        // cannot wipe a newer composition.
                        CastingOverlay.reset();
                    }
                }));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, GroundEffectS2CPayload.ID,
                GroundEffectS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    // The level can be null between worlds, and the effect is then dropped.
                    // toField takes the client's current game time when the queued task runs.
                    if (Minecraft.getInstance().level != null) {
                        GroundEffects.add(Minecraft.getInstance().level,
                                payload.toField(Minecraft.getInstance().level.getGameTime()));
                    }
                }));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, CastingPoseS2CPayload.ID,
                CastingPoseS2CPayload.CODEC,
                (payload, context) -> context.queue(() -> ClientCastingPoses.accept(payload)));
        // The player is read on the game thread when the queued sync runs, after any login or
        // respawn packet received before it; with no player then the sync is discarded.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TattooSyncS2CPayload.ID,
                TattooSyncS2CPayload.CODEC, (payload, context) -> context.queue(() -> {
            var player = Minecraft.getInstance().player;
            if (player != null) {
                Tattoos.of(player).acceptSync(payload.counts(), payload.capacity());
            }
        }));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SpellParticlePatternS2CPayload.ID,
                SpellParticlePatternS2CPayload.CODEC,
                (payload, context) -> context.queue(() ->
                        SpellParticlePatternPlayer.accept(Minecraft.getInstance(), payload)));

        // Death or spectating is checked twice. Here it drops an active gesture, and in the key
        // loops below it makes presses get consumed but ignored, so those clicks do not pile up
        // and fire after respawn.
        ClientTickEvent.CLIENT_POST.register(client -> {
            // Drop any active gesture once the player is dead or spectating.
            if (client.player != null && (!client.player.isAlive() || client.player.isSpectator())
                    && CastingOverlay.hasActiveGesture()) {
                CastingOverlay.reset();
            }

            // Each press takes the first branch that matches. Pressing the key while ordering
            // cancels the order, even with a spell prepared, and while composing the press goes to
            // the overlay. Otherwise a queue request starts a queued composition, a hovered summon
            // starts an order (with shift passed along), and a prepared spell is discarded. Only
            // when none of these apply does a fresh composition begin.
            while (MoManaKeybinds.COMPOSE.consumeClick()) {
                if (client.player == null || !client.player.isAlive() || client.player.isSpectator()) {
                    continue;
                }
                if (ClientOrderManager.isOrdering()) {
                    CastingOverlay.cancel();
                } else if (ClientCastingManager.isComposing()) {
                    CastingOverlay.handleComposeKey();
                } else if (ClientCastingManager.queueRequested()) {
                    ClientCastingManager.beginComposition(true);
                } else if (ClientOrderManager.hoveredSummon() != null) {
                    ClientOrderManager.begin(ClientOrderManager.hoveredSummon(), client.player.isShiftKeyDown());
                } else if (ClientPreparedSpell.isPresent()) {
                    ClientCastingManager.discardSpell();
                } else {
                    ClientCastingManager.beginComposition();
                }
            }

            // A bind press cancels a binding in progress. While composing or ordering, it is
            // consumed with no effect. When binding is still locked, a red message shows instead
            // of starting a binding.
            while (MoManaKeybinds.BIND.consumeClick()) {
                if (client.player == null || !client.player.isAlive() || client.player.isSpectator()) {
                    continue;
                }
                if (ClientBindingManager.isBinding()) {
                    CastingOverlay.cancel();
                } else if (ClientCastingManager.isComposing() || ClientOrderManager.isOrdering()) {
                    continue;
                } else if (!ClientBindingManager.unlocked()) {
                    CastingOverlay.say(Component.translatable("message.mo_mana.bind_locked")
                            .withStyle(ChatFormatting.RED));
                } else {
                    ClientBindingManager.begin();
                }
            }

            // The editor opens only while in a world, and a press outside one is just consumed.
            while (MoManaKeybinds.HUD_EDITOR.consumeClick()) {
                if (client.player != null) {
                    client.setScreen(new ManaHudEditorScreen());
                }
            }

            // These run on every tick after the key loops. The cursor lock therefore reads overlay
            // capture state that this tick's presses may just have reset or cancelled.
            CastInput.tick(client);
            DrawingCursor.update(client);
            if (client.level != null) {
                GroundEffects.tick(client.level);
            }
            SpellParticlePatternPlayer.tick(client);
        });

        // On join, rune knowledge, poses and ground effects are cleared, which the quit handler
        // does not do. Knowledge stays empty until the server's first rune sync arrives.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> {
            Minecraft client = Minecraft.getInstance();
            CastCircleFlash.clear();
            CastingOverlay.reset();
            // A fresh session starts without input state from an earlier one.
            CastInput.reset();
            // Sending the EMPTY payload through update is how the prepared spell is cleared.
            ClientPreparedSpell.update(PreparedSpellS2CPayload.EMPTY);
            ClientRuneKnowledge.clear();
            SpellParticlePatternPlayer.clear();
            ClientCastingPoses.clear();
            if (client.level != null) {
                GroundEffects.clear(client.level);
            }
        });

        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            CastCircleFlash.clear();
            CastingOverlay.reset();
            CastInput.reset();
            // This undoes the server config applied by the ConfigSyncS2CPayload receiver, so the
            // next world starts from local settings.
            MoManaConfig.restoreLocalConfig();
            ClientPreparedSpell.update(PreparedSpellS2CPayload.EMPTY);
            SpellParticlePatternPlayer.clear();
        });

        // Later draws cover earlier ones, so the casting overlay sits above the mana HUD, and both
        // sit above the circle flash.
        ClientGuiEvent.RENDER_HUD.register((context, tickCounter) -> {
            CastCircleFlash.render(context, tickCounter.getGameTimeDeltaPartialTick(false));
            ManaHudOverlay.render(context);
            CastingOverlay.render(context);
        });
    }
}
