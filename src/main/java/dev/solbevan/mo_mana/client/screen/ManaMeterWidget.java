package dev.solbevan.mo_mana.client.screen;

import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Left-to-right mana bar with a ping-pong sweeping indicator. The bar is split into one band
 * per tier; the band widths come from the configured shares, and each band maps its slice of
 * the bar linearly onto that tier's mana range (up to the castable maximum). */
public class ManaMeterWidget {

    private static final int BAR_HEIGHT = 18;
    private static final int TIER_ONE_COLOR = 0x2E6FB0;
    private static final int TIER_TWO_COLOR = 0x7449A8;
    private static final int TIER_THREE_COLOR = 0xC47A2C;

    private final long startedAtNanos = System.nanoTime();
    private int x;
    private int y;
    private int width;

    public void setBounds(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    /** The sweep position in [0, 1] — pure time. The indicator travels one way and comes
     * back instead of jumping home. */
    private double fractionAt(long nanoTime) {
        // The speed is floored at 0.01 sweeps per second so a zero or negative config value cannot
        // freeze or reverse the indicator.
        double speed = Math.max(0.01, MoManaConfig.get().casting.meterSweepsPerSecond);
        double t = (nanoTime - startedAtNanos) / 1e9;
        double phase = (t * speed) % 1.0;
        // Triangle wave: phase 0.25 gives 0.5 on the way out, phase 0.75 gives 0.5 on the way
        // back, and phase 0.5 peaks at 1.
        return phase < 0.5 ? phase * 2.0 : 2.0 - phase * 2.0;
    }

    /** The indicator fraction in [0, 1] of the current commitment. */
    public double fraction() {
        return sample().fraction();
    }

    /** One tier's slice of the bar: a bar-fraction span mapped linearly onto a mana span. */
    private record Band(double barStart, double barEnd, double manaStart, double manaEnd) {
        /** Mana at a bar fraction — linear inside the band. */
        double manaAt(double fraction) {
            double width = this.barEnd - this.barStart;
            // A zero-width band cannot be interpolated, so any fraction inside it maps to the
            // band's top mana.
            if (width <= 1e-9) return this.manaEnd; // degenerate band: clamp to its top edge
            double t = (fraction - this.barStart) / width;
            return this.manaStart + t * (this.manaEnd - this.manaStart);
        }

        /** Bar fraction for a mana value — inverse of manaAt (same degenerate fallback). */
        double fractionAt(double mana) {
            double width = this.manaEnd - this.manaStart;
            // A band covering no mana reports its start position for any mana value.
            if (width <= 1e-9) return this.barStart;
            double t = (mana - this.manaStart) / width;
            return this.barStart + t * (this.barEnd - this.barStart);
        }
    }

    private static Band[] bands(double castable, TierThresholds thresholds) {
        double top = Math.max(0, castable);
        // Thresholds are clamped into 0 … castable and kept ascending, so each band's mana range
        // is valid even with odd thresholds or a small castable maximum.
        double two = Math.min(Math.max(0, thresholds.tierTwo()), top);
        double three = Math.min(Math.max(two, thresholds.tierThree()), top);
        double[] minimums = {0, two, three};
        double[] maximums = {two, three, top};
        // Tier three gets whatever share the first two leave over, never below zero; example:
        // shares 0.3 and 0.3 leave 0.4.
        double[] shares = {
                Math.max(0, MoManaConfig.get().casting.meterTierOneBandShare),
                Math.max(0, MoManaConfig.get().casting.meterTierTwoBandShare),
                Math.max(0, 1 - Math.max(0, MoManaConfig.get().casting.meterTierOneBandShare)
                        - Math.max(0, MoManaConfig.get().casting.meterTierTwoBandShare))};
        double total = 0;
        for (int i = 0; i < 3; i++) {
            // A tier with no reachable mana gets no bar width, and the remaining shares are later
            // divided by their new total so they still fill the bar.
            if (maximums[i] - minimums[i] <= 1e-9) shares[i] = 0; // empty tier: no presence
            total += shares[i];
        }
        // With every tier empty, a single band maps the whole bar onto 0 … castable.
        if (total <= 0) return new Band[] {new Band(0, 1, 0, top)}; // nothing reachable
        Band[] bands = new Band[3];
        double cursor = 0;
        for (int i = 0; i < 3; i++) {
            // the last band snaps to the exact end so rounding can't leave the bar short
            double end = (i == 2) ? 1.0 : cursor + shares[i] / total;
            bands[i] = new Band(cursor, end, minimums[i], maximums[i]);
            cursor = end;
        }
        return bands;
    }

    /** Mana committed at a bar fraction — walks the bands in order. */
    private static double manaForFraction(double fraction, Band[] bands) {
        double f = Math.min(1, Math.max(0, fraction));
        for (Band band : bands) {
            // Bands are walked in order, so a fraction on a shared edge resolves to the lower
            // band's top.
            if (f <= band.barEnd) return band.manaAt(f);
        }
        return bands[bands.length - 1].manaEnd;
    }

    /** Bar fraction for a mana amount — the inverse of manaForFraction. */
    private static double fractionForMana(double mana, Band[] bands) {
        for (Band band : bands) {
            // Mana above every band end maps to the bar's far end; results are clamped so the
            // level marker stays on the bar.
            if (mana <= band.manaEnd) return Math.min(1, Math.max(0, band.fractionAt(mana)));
        }
        return 1;
    }

    /** What the bar currently commits to. */
    public record Commitment(double fraction, double mana, boolean overdraw, double castable) { }

    /** The current commitment. {@link #render} latches its sample, so the committed value is
     * the one last drawn; before the first rendered frame it samples live. */
    public Commitment sample() {
        Commitment latched = this.lastDrawn;
        // Returning the latched sample keeps the committed mana equal to the value the player saw
        // on the last frame rather than where the sweep has moved since.
        return latched != null ? latched : sampleNow();
    }

    private Commitment sampleNow() {
        double fraction = fractionAt(System.nanoTime());
        double castable = ClientManaState.maximumCastable();
        double mana = manaForFraction(fraction,
                bands(castable, ClientManaState.thresholds()));
        return new Commitment(fraction, mana, mana > ClientManaState.current(), castable);
    }

    /** The sample taken by the last rendered frame, or null before the first one. */
    @Nullable
    private Commitment lastDrawn;

    /** Clears the latched sample. */
    public void reset() {
        this.lastDrawn = null;
    }

    public void render(GuiGraphics context, Font textRenderer, @Nullable RuneDefinition rune, int accentColor) {
        Commitment sample = sampleNow();
        // The sample is latched before drawing so sample() afterwards returns exactly what this
        // frame shows.
        this.lastDrawn = sample;
        double castable = sample.castable();
        double selected = sample.mana();

        // bar background; the mana scale rides underneath it (0 … castable, with the threshold ticks)
        context.fill(this.x, this.y, this.x + this.width, this.y + BAR_HEIGHT, RuneRenderer.withAlpha(0x05050A, 200));

        TierThresholds thresholds = ClientManaState.thresholds();
        double tierTwoMana = thresholds.tierTwo();
        double tierThreeMana = thresholds.tierThree();
        Band[] bands = bands(castable, thresholds);

        // bar position of the current mana; everything past it is shaded as overdraw
        int levelX = barX(fractionForMana(ClientManaState.current(), bands));
        int indicatorX = barX(sample.fraction());

        int[] tierColors = {
                RuneRenderer.withAlpha(TIER_ONE_COLOR, 224),
                RuneRenderer.withAlpha(TIER_TWO_COLOR, 224),
                RuneRenderer.withAlpha(TIER_THREE_COLOR, 224)};
        String[] tierNumerals = {"I", "II", "III"};
        for (int index = 0; index < bands.length && index < tierColors.length; index++) {
            fillTier(context, barX(bands[index].barStart()), barX(bands[index].barEnd()),
                    tierColors[index], tierNumerals[index], textRenderer);
        }
        // boundary positions for the tick marks; without tier bands they fall at the bar's end
        int twoX = bands.length > 1 ? barX(bands[1].barStart()) : this.x + this.width;
        int threeX = bands.length > 2 ? barX(bands[2].barStart()) : this.x + this.width;
        if (levelX < this.x + this.width) {
            context.fill(levelX, this.y, this.x + this.width, this.y + BAR_HEIGHT,
                    RuneRenderer.withAlpha(0x8C1020, 112));
        }
        RuneRenderer.drawBorder(context, this.x, this.y, this.width, BAR_HEIGHT,
                RuneRenderer.withAlpha(accentColor, 220), 1);

        // threshold ticks + their mana values underneath the bar
        drawTierBoundary(context, textRenderer, twoX, tierTwoMana, castable,
                RuneRenderer.withAlpha(TIER_TWO_COLOR, 0xFF));
        drawTierBoundary(context, textRenderer, threeX, tierThreeMana, castable,
                RuneRenderer.withAlpha(TIER_THREE_COLOR, 0xFF));
        context.fill(levelX - 1, this.y - 3, levelX + 1, this.y + BAR_HEIGHT + 3, 0xFFFFFFFF);

        // the indicator: tier-colored while covered by current mana, red when overdrawing
        boolean overdraw = sample.overdraw();
        ManipulationTier preview = thresholds.tierFor(selected);
        int tierColor = switch (preview) {
            case I -> TIER_ONE_COLOR;
            case II -> TIER_TWO_COLOR;
            case III -> TIER_THREE_COLOR;
        };
        int indicator = overdraw ? 0xFFFF5555 : RuneRenderer.withAlpha(tierColor, 0xFF);
        context.fill(indicatorX - 2, this.y - 6, indicatorX + 3, this.y + BAR_HEIGHT + 6, 0xFF111116);
        context.fill(indicatorX - 1, this.y - 5, indicatorX + 2, this.y + BAR_HEIGHT + 5, indicator);

        // 0 and the castable maximum underneath the bar's edges
        context.drawString(textRenderer, Component.literal("0"), this.x,
                this.y + BAR_HEIGHT + 4, 0xFF9AA0AA);
        String maxLabel = String.valueOf(Math.round(castable));
        context.drawString(textRenderer, Component.literal(maxLabel),
                this.x + this.width - textRenderer.width(maxLabel), this.y + BAR_HEIGHT + 4, 0xFF9AA0AA);

        // above the bar: what is committed (tier name and mana amount)
        Component headline = Component.translatable("screen.mo_mana.commitment_value",
                        preview.displayName(), String.valueOf(Math.round(selected)))
                .withStyle(overdraw ? ChatFormatting.RED : tierFormatting(preview), ChatFormatting.BOLD);
        context.drawCenteredString(textRenderer, headline, this.x + this.width / 2, this.y - 16, 0xFFFFFFFF);

        if (overdraw) {
            // below the bar: the resulting debt and the backfire chance under this rune's instability
            double debtAfter = selected - ClientManaState.current();
            // With no rune the instability multiplier is 1, the neutral value for the shown risk.
            double instability = (rune == null) ? 1D : rune.overdrawInstability(preview);
            double severity = CatastropheManager.effectiveSeverity(
                    debtAfter, ClientManaState.max(), instability);
            double chance = CatastropheManager.chanceForSeverity(severity);
            context.drawCenteredString(textRenderer,
                    Component.translatable("screen.mo_mana.overdraw").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                    this.x + this.width / 2, this.y + BAR_HEIGHT + 18, 0xFFFF5555);
            context.drawCenteredString(textRenderer,
                    Component.translatable("screen.mo_mana.debt_warning", String.valueOf(Math.round(debtAfter)))
                            .withStyle(ChatFormatting.RED),
                    this.x + this.width / 2, this.y + BAR_HEIGHT + 30, 0xFFFF8888);
            Component risk = Component.translatable("screen.mo_mana.risk",
                    String.format("%.0f%%", chance * 100)).withStyle(ChatFormatting.RED);
            // The instability note appears only when the multiplier is clearly above 1.
            if (instability > 1.01) {
                risk = risk.copy().append(Component.translatable("screen.mo_mana.instability",
                        String.format("%.2fx", instability)).withStyle(ChatFormatting.DARK_RED));
            }
            context.drawCenteredString(textRenderer, risk,
                    this.x + this.width / 2, this.y + BAR_HEIGHT + 42, 0xFFFF8888);
        } else {
            context.drawCenteredString(textRenderer,
                    Component.translatable("screen.mo_mana.hint_meter").withStyle(ChatFormatting.DARK_GRAY),
                    this.x + this.width / 2, this.y + BAR_HEIGHT + 18, 0xFF808080);
        }
    }

    private int barX(double fraction) {
        // Fractions are clamped to 0 … 1 so pixel positions never leave the bar.
        return this.x + (int) Math.round(this.width * Math.min(1, Math.max(0, fraction)));
    }

    /** One band's fill with its numeral centered; empty bands draw nothing and bands too
     * narrow for the numeral stay unlabeled. */
    private void fillTier(GuiGraphics context, int bandFrom, int bandTo, int color,
                          String numeral, Font textRenderer) {
        if (bandTo <= bandFrom) return;
        context.fill(bandFrom, this.y, bandTo, this.y + BAR_HEIGHT, color);
        // Keeps 8 pixels of margin around the numeral; narrower bands are filled but unlabelled.
        if (bandTo - bandFrom >= textRenderer.width(numeral) + 8) {
            context.drawCenteredString(textRenderer, Component.literal(numeral),
                    (bandFrom + bandTo) / 2, this.y + 5, 0xFFE8E8F0);
        }
    }

    private void drawTierBoundary(GuiGraphics context, Font textRenderer, int boundaryX,
                                  double manaValue, double castable, int color) {
        // Ticks are skipped for thresholds at or outside 0 … castable and for positions on or past
        // the bar's edges, so they never overdraw the ends or the min/max labels.
        if (manaValue <= 0 || manaValue >= castable || boundaryX <= this.x || boundaryX >= this.x + this.width) return;
        context.fill(boundaryX - 1, this.y - 2, boundaryX + 1, this.y + BAR_HEIGHT + 2, color);
        String label = String.valueOf(Math.round(manaValue));
        context.drawString(textRenderer, Component.literal(label),
                boundaryX - textRenderer.width(label) / 2, this.y + BAR_HEIGHT + 4, color);
    }

    private ChatFormatting tierFormatting(ManipulationTier tier) {
        return switch (tier) {
            case I -> ChatFormatting.AQUA;
            case II -> ChatFormatting.LIGHT_PURPLE;
            case III -> ChatFormatting.GOLD;
        };
    }
}
