/** Stand-in for NeoForge's FMLEnvironment: the physical side, set by the loader before mods construct. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The side this process runs as; the loader may set it before mod construction. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
