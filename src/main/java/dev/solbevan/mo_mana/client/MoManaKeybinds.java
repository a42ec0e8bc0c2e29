/*
 * Declares the mod's four key mappings in one shared category, and register adds them to the
 * game's key options through Architectury; MoManaClient.init calls it before anything else.
 * Compose defaults to R, bind to B and the HUD editor to H, while cast starts with
 * InputConstants.UNKNOWN, meaning no key until the player picks one.
 */
package dev.solbevan.mo_mana.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class MoManaKeybinds {

    public static final KeyMapping COMPOSE = new KeyMapping(
            "key.mo_mana.compose",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.categories.mo_mana");

    public static final KeyMapping BIND = new KeyMapping(
            "key.mo_mana.bind",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.mo_mana");

    public static final KeyMapping CAST = new KeyMapping(
            "key.mo_mana.cast",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.mo_mana");

    public static final KeyMapping HUD_EDITOR = new KeyMapping(
            "key.mo_mana.hud_editor",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.mo_mana");

    private MoManaKeybinds() {}

    public static void register() {
        KeyMappingRegistry.register(COMPOSE);
        KeyMappingRegistry.register(BIND);
        KeyMappingRegistry.register(CAST);
        KeyMappingRegistry.register(HUD_EDITOR);
    }
}
