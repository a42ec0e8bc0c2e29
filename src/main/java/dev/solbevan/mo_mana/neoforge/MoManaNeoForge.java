/*
 * Entry point the NeoForge loader constructs for the mo_mana mod id. It runs shared initialisation
 * first, then registers the world render hook and client setup only when running on a physical
 * client.
 */
package dev.solbevan.mo_mana.neoforge;

import dev.solbevan.mo_mana.MoManaMod;
import dev.solbevan.mo_mana.client.MoManaClient;
import dev.solbevan.mo_mana.neoforge.client.MoManaWorldRenderHook;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("mo_mana")
public final class MoManaNeoForge {

    public MoManaNeoForge() {
        MoManaMod.init();

        if (FMLEnvironment.dist == Dist.CLIENT) {
            MoManaWorldRenderHook.register();
            MoManaClient.init();
        }
    }
}
