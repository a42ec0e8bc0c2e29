/** Stand-in for Minecraft's ClientLevel (not served here): the level as the client sees it. */
package net.minecraft.client.multiplayer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public ClientLevel(RandomSource random) {
        super(true, random);
    }
}
