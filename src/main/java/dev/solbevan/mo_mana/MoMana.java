/*
 * Holds the mod's fixed identifiers and its shared logger, and builds resource locations in the
 * mod's namespace.
 */
package dev.solbevan.mo_mana;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MoMana {

    public static final String MOD_ID = "mo_mana";
    public static final String MOD_NAME = "Mo' Mana (Mo' Problems)";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    private MoMana() {
    }

    /**
     * Prefixes the path with the mod ID, so id("ignite") yields mo_mana:ignite.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
