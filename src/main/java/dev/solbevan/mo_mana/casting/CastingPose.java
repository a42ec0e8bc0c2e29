package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Facts about a player's raised hand used for the casting visual.
 *
 * @param stage     current cast stage (IDLE while only {@link #holding} is set)
 * @param holding   whether a completed spell is being held
 * @param rune      the held rune's id; null when no rune is held
 * @param tier      manipulation tier of the cast
 * @param seed      per-cast seed for the visual
 */
public record CastingPose(CastStage stage, boolean holding,
                          @Nullable ResourceLocation rune,
                          ManipulationTier tier,
                          long seed) {
    /** No crystal visible, not holding anything. */
    public static final CastingPose NONE =
            new CastingPose(CastStage.IDLE, false, null, ManipulationTier.I, 0L);

    /** True when the casting pose should render at all — mid-cast, or holding a crystal. */
    public boolean visible() {
        // A pose with an IDLE stage is still visible while a completed spell is held.
        return stage.isActive() || holding;
    }

    /** True when only the held (post-cast) crystal is shown, with no cast in flight. */
    public boolean underfoot() {
        // Underfoot and mid-cast are exclusive: any active stage hides the underfoot case even
        // when holding.
        return !stage.isActive() && holding;
    }

    @Nullable
    public ResourceLocation rune() {
        return rune;
    }
}
