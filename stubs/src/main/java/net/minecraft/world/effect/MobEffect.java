/** Stand-in for Minecraft's MobEffect (not served here): a kind of status effect with a category and colour. */
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId = "effect.unregistered";

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public MobEffect withDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
        return this;
    }
}
