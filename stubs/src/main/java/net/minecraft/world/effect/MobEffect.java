/** Stand-in for Minecraft's MobEffect (not served here): a kind of status effect. */
package net.minecraft.world.effect;

public class MobEffect {
    private String descriptionId = "effect.unregistered";

    /**
     * Category and color are ignored, unlike in Minecraft's MobEffect.
     */
    public MobEffect(MobEffectCategory category, int color) {
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public MobEffect withDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
        return this;
    }
}
