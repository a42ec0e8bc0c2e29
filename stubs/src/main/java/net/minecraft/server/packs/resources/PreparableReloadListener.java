/** Stand-in for Minecraft's PreparableReloadListener (not served here): something that reloads with resources. */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reloads from the given resources; stand-ins call this synchronously. */
    void reload(ResourceManager manager);
}
