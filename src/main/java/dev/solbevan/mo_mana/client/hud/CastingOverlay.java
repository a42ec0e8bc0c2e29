package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.casting.ActiveCast;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.client.ClientBindingManager;
import dev.solbevan.mo_mana.client.ClientCastingManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.ClientOrderManager;
import dev.solbevan.mo_mana.client.ClientRuneKnowledge;
import dev.solbevan.mo_mana.client.DrawingCursor;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.client.screen.ManaMeterWidget;
import dev.solbevan.mo_mana.client.screen.RuneDrawingWidget;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.CommandRunePatterns;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneMatchResult;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternMatch;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The casting HUD: the rune drawing area with its pen, the mana meter, and the drawing areas for
 * summon orders and rune binding, all centred on the screen in GUI-scaled coordinates.
 */
public final class CastingOverlay {
    /** Extent of the square the pen draws within - like a drawing tablet the cursor tracks the
     *  mouse while it is over this area and clamps at its edge. */
    private static final int DRAW_AREA_SIZE = 130;

    private static final int METER_WIDTH = 200;

    /** The pen never travels closer than this to the edge. */
    private static final int PEN_MARGIN = 3;
    /** Half extent of the dot the pen is drawn as. */
    private static final int PEN_DOT = 2;
    /** Half extent of the clear centre of the resting crosshair. */
    private static final int PEN_HOLE = 2;
    /** Reach of each arm of the resting crosshair from the centre. */
    private static final int PEN_REACH = 6;
    private static final int PEN_DOWN_COLOR = 0xFF5A1414;
    private static final int PEN_UP_COLOR = 0xC05A1414;
    private static final int PEN_EDGE_COLOR = 0xE6F2E7CF;

    private static final RuneDrawingWidget RUNE_WIDGET = new RuneDrawingWidget();
    private static final ManaMeterWidget METER_WIDGET = new ManaMeterWidget();

    private CastingOverlay() {
    }

    private static int boxX(Minecraft client) {
        return client.getWindow().getGuiScaledWidth() / 2 - DRAW_AREA_SIZE / 2;
    }

    private static int boxY(Minecraft client) {
        // The drawing area sits 20 GUI pixels above the screen centre, leaving room for the
        // reference drawn beneath it.
        return client.getWindow().getGuiScaledHeight() / 2 - DRAW_AREA_SIZE / 2 - 20;
    }

    /** The client-local pen position. */
    private static double penX;
    private static double penY;
    /** The held-button state as the overlay last saw it - a transition drives pen-down / pen-up. */
    private static boolean penDown;

    /** The stages last seen, so the drawing widget is cleared and the pen centred whenever the
     *  engine moves on without the overlay being told. */
    private static CastStage lastStage = CastStage.IDLE;
    private static ClientOrderManager.Stage lastOrderStage = ClientOrderManager.Stage.IDLE;
    private static boolean lastBinding;

    /** The tint while no rune has been decided. */
    private static final int NEUTRAL_TINT = 0x8899FF;

    /** The tint of the summon-order drawing area and its reference. */
    private static final int ORDER_TINT = 0xFFB067;

    /** The tint of the binding drawing area. */
    private static final int BIND_TINT = 0xC58CE8;

    /** How far the tint eases toward its target each frame. */
    private static final float TINT_EASING = 0.12F;

    /** The last tint - see {@link #tintFor}. */
    private static int tint = NEUTRAL_TINT;
    private static @Nullable Component feedback;
    private static long feedbackUntilMs;

    /** Catches up with the stage the engine is in, resetting the drawing area the first frame
     *  it has moved on - see {@link #lastStage}. */
    private static void syncStage() {
        // Binding and order are synced before the cast stage, so a change in any of the three
        // resets the widget and drops the pen even when the cast stage itself is unchanged.
        syncBindingStage();
        syncOrderStage();
        CastStage stage = ClientCastingManager.stage();
        if (stage == lastStage) {
            return;
        }
        lastStage = stage;
        RUNE_WIDGET.reset();
        // Dropping penDown without calling penUp discards any stroke in flight, so a stage change
        // mid-stroke never resolves the half-drawn rune.
        penDown = false;
        if (stage.isDrawing()) {
            centrePen();
            ActiveCast cast = ClientCastingManager.activeCast();
            // The seed mixes session id and stage ordinal, so each drawing stage of one cast gets
            // its own circle while the same stage of the same session reproduces it; with no
            // active cast the seed is 0.
            RUNE_WIDGET.raiseCircle(cast == null ? 0L : cast.sessionId() * 31L + stage.ordinal());
        }
    }

    private static void syncBindingStage() {
        boolean binding = ClientBindingManager.isBinding();
        if (binding == lastBinding) {
            return;
        }
        lastBinding = binding;
        RUNE_WIDGET.reset();
        penDown = false;
        if (binding) {
            centrePen();
            RUNE_WIDGET.raiseCircle(System.nanoTime());
        }
    }

    private static void syncOrderStage() {
        ClientOrderManager.Stage stage = ClientOrderManager.stage();
        if (stage == lastOrderStage) {
            return;
        }
        lastOrderStage = stage;
        RUNE_WIDGET.reset();
        penDown = false;
        if (stage == ClientOrderManager.Stage.DRAWING) {
            centrePen();
            RUNE_WIDGET.raiseCircle(System.nanoTime());
        }
    }

    private static void centrePen() {
        Minecraft client = Minecraft.getInstance();
        penX = boxX(client) + DRAW_AREA_SIZE / 2.0;
        penY = boxY(client) + DRAW_AREA_SIZE / 2.0;
    }

    /** Whether casting, summon ordering or binding is in progress. */
    public static boolean hasActiveGesture() {
        return ClientCastingManager.isComposing()
                || ClientOrderManager.isOrdering()
                || ClientBindingManager.isBinding();
    }

    /** Whether mouse <em>motion</em> must reach the pen rather than the camera: only while a drawing
     *  area is shown and no screen is open. */
    public static boolean capturesMouseMotion() {
        if (!noScreenOpen()) {
            return false;
        }
        return ClientCastingManager.stage().isDrawing()
                || ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING
                || ClientBindingManager.isBinding();
    }

    /** Whether mouse <em>buttons</em> belong to the overlay rather than the game, with no screen open. */
    public static boolean capturesMouseButtons() {
        if (!noScreenOpen()) {
            return false;
        }
        return ClientCastingManager.isComposing()
                || ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING
                || ClientBindingManager.isBinding();
    }

    private static boolean noScreenOpen() {
        return Minecraft.getInstance().screen == null;
    }

    /**
     * Moves the pen by a raw mouse delta, clamped to the drawing area. The delta is raw cursor
     * travel, so it is scaled by the configured sensitivity and divided by the GUI scale here.
     *
     * @param dx the raw horizontal mouse delta
     * @param dy the raw vertical mouse delta
     */
    public static void movePen(double dx, double dy) {
        syncStage();
        Minecraft client = Minecraft.getInstance();
        double scale = client.getWindow().getGuiScale();
        // A GUI scale of zero or less is treated as 1 so the division below never yields infinity
        // or flips direction.
        if (scale <= 0) {
            scale = 1.0;
        }
        double sensitivity = MoManaConfig.get().casting.penSensitivity;
        // Raw deltas are in window pixels; dividing by the GUI scale keeps pen speed in GUI pixels
        // the same at every scale, e.g. a 10-pixel move at scale 2 and sensitivity 1 moves the pen
        // 5.
        penX += dx * sensitivity / scale;
        penY += dy * sensitivity / scale;
        int left = boxX(client);
        int top = boxY(client);
        // The pen is clamped to the area inset by PEN_MARGIN: with DRAW_AREA_SIZE 130 and margin
        // 3, it moves across 124 GUI pixels on each axis.
        penX = Mth.clamp(penX, left + PEN_MARGIN, left + DRAW_AREA_SIZE - PEN_MARGIN);
        penY = Mth.clamp(penY, top + PEN_MARGIN, top + DRAW_AREA_SIZE - PEN_MARGIN);
        // Motion is only fed to the widget while the button is held, so moving with the pen up
        // just repositions it.
        if (penDown) {
            RUNE_WIDGET.penMove(penX, penY);
        }
    }

    /**
     * The left mouse button - whether the pen is down.
     *
     * @return {@code true} if the click was consumed
     */
    public static boolean handleLeftButton(boolean pressed) {
        syncStage();
        if (ClientBindingManager.isBinding()) {
            if (pressed) {
                penDown = true;
                RUNE_WIDGET.penDown(penX, penY);
            } else if (penDown) {
                penDown = false;
                RUNE_WIDGET.penUp();
                resolveBindingRune();
            }
            return true;
        }

        if (ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING) {
            if (pressed) {
                penDown = true;
                RUNE_WIDGET.penDown(penX, penY);
            } else if (penDown) {
                penDown = false;
                RUNE_WIDGET.penUp();
                resolveOrderRune();
            }
            return true;
        }

        CastStage stage = ClientCastingManager.stage();

        if (stage.isDrawing()) {
            if (pressed) {
                penDown = true;
                RUNE_WIDGET.penDown(penX, penY);
            } else if (penDown) {
                penDown = false;
                RUNE_WIDGET.penUp();
                resolveRune();
            }
            return true;
        }

        if (stage == CastStage.SELECTING_MANA) {
            // The mana is committed on the press.
            if (pressed) {
                commitMana();
            }
            return true;
        }

        // Any other active stage still consumes the click, so the running cast is not
        // disturbed by an ordinary click.
        return stage.isActive();
    }

    /** While the mana meter is shown, the compose key commits the mana. */
    public static void handleComposeKey() {
        syncStage();
        if (ClientCastingManager.stage() == CastStage.SELECTING_MANA) {
            commitMana();
        }
    }

    /**
     * Abandons the composition in progress and resets the overlay.
     */
    public static void cancel() {
        ClientCastingManager.cancelComposition();
        reset();
    }

    /**
     * Resets every piece of overlay state to idle - the pen, the rune drawing area and the mana
     * meter - and drops any binding, order or cast in progress on the client.
     */
    public static void reset() {
        // penX and penY are zeroed, not centred; the next stage change centres them before any
        // drawing stage is used.
        DrawingCursor.reset();
        penDown = false;
        penX = 0.0;
        penY = 0.0;
        RUNE_WIDGET.reset();
        METER_WIDGET.reset();
        ClientBindingManager.cancel();
        ClientOrderManager.cancel();
        ClientCastingManager.reset();
        // The remembered stages are reset to idle so the next sync treats any live stage as new
        // and re-centres the pen.
        lastStage = CastStage.IDLE;
        lastOrderStage = ClientOrderManager.Stage.IDLE;
        lastBinding = false;
        tint = NEUTRAL_TINT;
        feedback = null;
        feedbackUntilMs = 0L;
    }

    private static void commitMana() {
        ManaMeterWidget.Commitment selection = METER_WIDGET.sample();
        METER_WIDGET.reset();
        playUi(selection.overdraw() ? ModSounds.UI_COMMIT_OVERDRAW : ModSounds.UI_COMMIT);
        ClientCastingManager.commitMana(selection.mana());
        // Syncing right away resets the widget and centres the pen for the next stage before the
        // next frame is drawn.
        syncStage();
    }

    private static void resolveRune() {
        // A stroke too small to match is cleared silently, without the rejection sound or the
        // retry feedback.
        if (!RUNE_WIDGET.hasUsableStroke()) {
            RUNE_WIDGET.reset();
            return;
        }
        if (ClientCastingManager.stage() == CastStage.DRAWING_MANIPULATION) {
            RuneMatchResult match = RUNE_WIDGET.recogniseRune();
            // Command runes share the manipulation area. Both are matched against the same drawing
            // and the command wins only with a lower error than the rune match.
            RunePatternMatch command = RUNE_WIDGET.recogniseCommand();
            // A command wins only with a lower error than a usable rune match; on a tie the rune
            // is chosen. A command with a null id never wins.
            boolean commandWins = command.matched()
                    && command.id() != null
                    && (!match.matched() || match.rune() == null || command.error() < match.error());
            if (commandWins) {
                playUi(ModSounds.UI_RUNE_ACCEPTED);
                runCommand(command.id());
                return;
            }
            if (match.matched() && match.rune() != null) {
                playUi(ModSounds.UI_RUNE_ACCEPTED);
                ClientCastingManager.selectRune(match.rune());
                syncStage();
                return;
            }
            onUnrecognised();
            return;
        }

        // Forms are matched against the form pool.
        List<RunePattern> forms = RunePatternRegistry.pool(RunePatternRegistry.Pool.FORM);
        RunePatternMatch match = RUNE_WIDGET.recognisePattern(forms);
        if (match.matched() && match.id() != null) {
            SpellForm form = findForm(match.id());
            // A pattern from the form pool with no registered form counts as unrecognised rather
            // than selecting nothing.
            if (form == null) {
                onUnrecognised();
                return;
            }
            playUi(ModSounds.UI_RUNE_ACCEPTED);
            ClientCastingManager.selectForm(form);
            syncStage();
            return;
        }
        onUnrecognised();
    }

    /** Runs the command rune the drawing resolved to. Only the recast command is handled; any
     *  other command counts as unrecognised. */
    private static void runCommand(ResourceLocation command) {
        if (!CommandRunePatterns.RECAST.equals(command)) {
            onUnrecognised();
            return;
        }
        // Read the queueing flag before cancel() tears the channel down.
        boolean queueing = ClientCastingManager.isQueueing();
        cancel();
        ClientCastingManager.recastSpell(queueing);
    }

    /** Resolves the drawing into a summon order, matched against the order pool - a separate
     *  pool from the spell forms. */
    private static void resolveOrderRune() {
        if (!RUNE_WIDGET.hasUsableStroke()) {
            RUNE_WIDGET.reset();
            return;
        }
        List<RunePattern> orderPool = RunePatternRegistry.pool(RunePatternRegistry.Pool.ORDER);
        RunePatternMatch match = RUNE_WIDGET.recognisePattern(orderPool);
        // A match whose id maps to no summon command falls through as unrecognised.
        SummonCommand command = match.matched() ? SummonCommand.byRune(match.id()) : null;
        if (command == null) {
            onUnrecognised();
            return;
        }
        playUi(ModSounds.UI_RUNE_ACCEPTED);
        ClientOrderManager.selectCommand(command);
        syncStage();
    }

    /** Reads the drawing made on the open binding book, matched only against
     *  {@link ClientRuneKnowledge#known() the known} runes. */
    private static void resolveBindingRune() {
        if (!RUNE_WIDGET.hasUsableStroke()) {
            RUNE_WIDGET.reset();
            return;
        }
        // Only known runes are candidates, the same set that renderBinding lists as the reference.
        RuneMatchResult match = RUNE_WIDGET.recogniseAmong(ClientRuneKnowledge.known());
        if (match.matched() && match.rune() != null) {
            playUi(ModSounds.UI_RUNE_ACCEPTED);
            ClientBindingManager.select(match.rune());
            syncStage();
            return;
        }
        onUnrecognised();
    }

    private static void onUnrecognised() {
        playUi(ModSounds.UI_RUNE_REJECTED);
        // Clear the failed drawing and raise a fresh circle for another try.
        RUNE_WIDGET.reset();
        RUNE_WIDGET.raiseCircle(System.nanoTime());
        // The pen is recentred so the retry starts from the middle of a fresh circle.
        centrePen();
        if (MoManaConfig.get().casting.retryOnFailedRune) {
            feedback = Component.translatable("screen.mo_mana.rune_unrecognised")
                    .append(" - ")
                    .append(Component.translatable("screen.mo_mana.retry"));
            // Retry feedback lasts 1.5 seconds, shorter than the 1.8 seconds of say().
            feedbackUntilMs = System.currentTimeMillis() + 1500L;
        } else {
            // Without retry a failed drawing abandons the whole composition and any binding or
            // order.
            cancel();
        }
    }

    private static @Nullable SpellForm findForm(ResourceLocation patternId) {
        for (SpellForm form : SpellFormRegistry.all()) {
            if (form.runeId().equals(patternId)) {
                return form;
            }
        }
        return null;
    }

    /** Shows a transient feedback message for 1.8 seconds. */
    public static void say(Component message) {
        feedback = message;
        feedbackUntilMs = System.currentTimeMillis() + 1800L;
    }

    /**
     * Plays a non-positional UI sound, so it reads the same wherever the caster stands.
     */
    private static void playUi(SoundEvent sound) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, 0.5F));
    }

    /**
     * Draws the HUD for whatever stage the player is in. Does nothing without a player or while a
     * screen is open.
     *
     * @param context the graphics context
     */
    public static void render(GuiGraphics context) {
        syncStage();
        Minecraft client = Minecraft.getInstance();
        // The cursor is updated before the player and screen checks, so it still runs while a
        // screen is open or no player exists.
        DrawingCursor.update(client);
        if (client.player == null || client.screen != null) {
            return;
        }

        // Binding takes priority over ordering, and ordering over casting, matching the order of
        // checks in handleLeftButton.
        if (ClientBindingManager.isBinding()) {
            renderBinding(context, client);
            return;
        }

        // Summon order in progress: the order drawing area, or the focus selection after it.
        if (ClientOrderManager.isOrdering()) {
            renderOrder(context, client);
            return;
        }

        int cx = client.getWindow().getGuiScaledWidth() / 2;
        int cy = client.getWindow().getGuiScaledHeight() / 2;
        ActiveCast cast = ClientCastingManager.activeCast();
        if (cast == null) {
            // No cast in progress - but over a summon the compose key begins an order, and
            // the caster should be told how.
            renderOrderPrompt(context, client);
            renderFeedback(context, cx, cy);
            return;
        }

        RUNE_WIDGET.setBounds(boxX(client), boxY(client), DRAW_AREA_SIZE);
        // The meter is centred horizontally: with METER_WIDTH 200 it spans 100 pixels either side
        // of the centre.
        METER_WIDGET.setBounds(cx - METER_WIDTH / 2, cy - 9, METER_WIDTH);
        // The HUD is drawn in the cast's current tint.
        int accent = tintFor(cast);
        switch (cast.stage()) {
            case DRAWING_MANIPULATION -> {
                RUNE_WIDGET.render(context, client.font,
                        Component.translatable("screen.mo_mana.draw_manipulation"), accent);
                renderPen(context);
                RuneDrawingWidget.renderRuneReference(context, client.font, cx, cy + DRAW_AREA_SIZE / 2 + 8);
            }
            case SELECTING_MANA -> {
                context.drawCenteredString(client.font,
                        Component.translatable("screen.mo_mana.commit_mana"),
                        cx, cy - 44, 0xFFFFFFFF);
                METER_WIDGET.render(context, client.font, cast.rune(), accent);
            }
            case DRAWING_FORM -> {
                RUNE_WIDGET.render(context, client.font,
                        Component.translatable("screen.mo_mana.draw_form"), accent);
                renderPen(context);
                renderFormReference(context, cast, accent, cx, cy);
            }
            default -> {
            }
        }
        renderComposition(context, cast, cx, cy);
        renderFeedback(context, cx, cy);
    }

    /** What the compose key does over a summon: a dim prompt naming the key, plus the summon's
     *  current order. Silent without a hovered summon. */
    private static void renderOrderPrompt(GuiGraphics context, Minecraft client) {
        ConjuredEntity summon = ClientOrderManager.hoveredSummon();
        if (summon == null) {
            return;
        }
        int cx = client.getWindow().getGuiScaledWidth() / 2;
        int cy = client.getWindow().getGuiScaledHeight() / 2;
        Component prompt = Component.translatable("hud.mo_mana.order_prompt",
                MoManaKeybinds.COMPOSE.getTranslatedKeyMessage()).withStyle(ChatFormatting.GRAY);
        context.drawCenteredString(client.font, prompt, cx, cy + 14, 0xFFAAAAAA);
        // Name the summon's current order, if it has one worth showing.
        String state = switch (summon.trackedOrder()) {
            case HOLD -> "hud.mo_mana.order.hold";
            case FOCUS -> "hud.mo_mana.order.focus";
            // The follow order shows no line beneath the prompt.
            case FOLLOW -> null; // nothing to show
        };
        if (state != null) {
            context.drawCenteredString(client.font,
                    Component.translatable(state).withStyle(ChatFormatting.DARK_AQUA),
                    cx, cy + 25, 0xFF55DDDD);
        }
    }

    /**
     * The open binding book's HUD: the drawing area and a reference of every known rune that has a
     * pattern, each in its own colour unless already bound.
     */
    private static void renderBinding(GuiGraphics context, Minecraft client) {
        int cx = client.getWindow().getGuiScaledWidth() / 2;
        int cy = client.getWindow().getGuiScaledHeight() / 2;
        RUNE_WIDGET.setBounds(boxX(client), boxY(client), DRAW_AREA_SIZE);
        RUNE_WIDGET.render(context, client.font,
                Component.translatable("screen.mo_mana.bind.title"), BIND_TINT);
        renderPen(context);

        // Bound runes are labelled as such and greyed out; the matcher reads the same set.
        List<RunePattern> known = new ArrayList<>();
        List<Component> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (RuneDefinition rune : ClientRuneKnowledge.known()) {
            RunePattern pattern = RunePatternRegistry.get(rune.activePattern().id());
            if (pattern == null) {
                continue;
            }
            boolean bound = ClientRuneKnowledge.isBound(rune);
            known.add(pattern);
            // The same known runes supply both pattern and label, so the three lists stay
            // index-aligned; runes with no pattern are skipped from all three.
            labels.add(bound
                    ? Component.translatable("screen.mo_mana.bind.bound", rune.displayName())
                    : rune.displayName());
            // Bound runes are drawn in a fixed grey instead of their own colour.
            colors.add(bound ? 0x6A6A78 : rune.color());
        }
        RuneDrawingWidget.renderFormReference(context, client.font, known, labels, colors,
                cx, cy + DRAW_AREA_SIZE / 2 + 6);

        context.drawCenteredString(client.font,
                Component.translatable("screen.mo_mana.bind.hint").withStyle(ChatFormatting.DARK_GRAY),
                cx, cy - 46, 0xFF808080);

        renderFeedback(context, cx, cy);
    }

    /** The summon-order HUD. While drawing, this is the drawing widget in the order tint with
     *  every order shown as a reference; afterwards, the matched order and a focus hint. */
    private static void renderOrder(GuiGraphics context, Minecraft client) {
        int cx = client.getWindow().getGuiScaledWidth() / 2;
        int cy = client.getWindow().getGuiScaledHeight() / 2;
        RUNE_WIDGET.setBounds(boxX(client), boxY(client), DRAW_AREA_SIZE);

        if (ClientOrderManager.stage() == ClientOrderManager.Stage.DRAWING) {
            boolean allSummons = ClientOrderManager.allSummons();
            RUNE_WIDGET.render(context, client.font,
                    Component.translatable(
                            allSummons ? "screen.mo_mana.draw_order_all" : "screen.mo_mana.draw_order"),
                    ORDER_TINT);
            renderPen(context);
            renderOrderReference(context, client, cx, cy);
        } else {
            SummonCommand matched = ClientOrderManager.pending();
            context.drawCenteredString(client.font,
                    Component.translatable("screen.mo_mana.select_focus",
                            matched == null ? Component.empty() : matched.displayName()),
                    cx, cy - 44, 0xFFFF9955);
            context.drawCenteredString(client.font,
                    Component.translatable("screen.mo_mana.select_focus_hint")
                            .withStyle(ChatFormatting.DARK_GRAY),
                    cx, cy + 30, 0xFF808080);
        }
        renderFeedback(context, cx, cy);
    }

    /** Every summon command that has a pattern, drawn as a reference beneath the drawing area. */
    private static void renderOrderReference(GuiGraphics context, Minecraft client, int cx, int cy) {
        List<RunePattern> orders = new ArrayList<>();
        List<Component> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (SummonCommand command : SummonCommand.values()) {
            RunePattern pattern = RunePatternRegistry.get(command.runeId());
            if (pattern == null) {
                continue;
            }
            orders.add(pattern);
            labels.add(command.displayName());
            colors.add(ORDER_TINT);
        }
        RuneDrawingWidget.renderFormReference(context, client.font, orders, labels, colors,
                cx, cy + DRAW_AREA_SIZE / 2 + 6);
    }

    /** The HUD's display tint, easing toward the cast's target every frame.
     *
     *  <p>With a rune decided the target is its colour, tiered by the selected mana once the
     *  form stage or preparing is reached; without one it is the recogniser's
     *  {@link RuneDrawingWidget#guess() guess}, blended in by its confidence. */
    private static int tintFor(ActiveCast cast) {
        if (cast.queueing()) {
            // Snap, not ease: a queued cast turns red at once.
            tint = 0xFF5555;
            return tint;
        }
        int target = NEUTRAL_TINT;
        RuneDefinition rune = cast.rune();
        if (rune != null) {
            // Once the mana is committed the colour follows the tier it reaches.
            target = cast.stage() == CastStage.DRAWING_FORM || cast.stage() == CastStage.PREPARING
                    ? rune.color(ClientManaState.thresholds().tierFor(cast.selectedMana()))
                    : rune.color();
        } else {
            // No rune decided yet: lean toward the recogniser's current guess.
            RuneDrawingWidget.Guess guess = RUNE_WIDGET.guess();
            if (guess != null) {
                // The guess is blended in by its confidence, so a guess at 0.5 sits halfway
                // between the neutral tint and the rune's colour before easing applies.
                target = blend(NEUTRAL_TINT, guess.rune().color(), guess.confidence());
            }
        }
        // Each frame moves the tint 12% of the remaining gap, so from 0x00 toward 0xFF one channel
        // reads 31, then 58, approaching but only reaching the target through rounding.
        tint = blend(tint, target, TINT_EASING);
        return tint;
    }

    /** Componentwise sRGB blend - acceptable for tints, not for light. */
    private static int blend(int from, int to, float weight) {
        float w = Math.max(0.0F, Math.min(1.0F, weight));
        // Channels are blended separately and rounded; alpha is dropped, so callers get a 24-bit
        // RGB value. Weight is clamped to 0..1 so a confidence outside that range cannot
        // overshoot.
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * w);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * w);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * w);
        return (r << 16) | (g << 8) | b;
    }

    /** The pen: a solid dot while drawing, an open crosshair at rest. Both are ringed by an edge to
     *  keep the pen legible over the drawing area. */
    private static void renderPen(GuiGraphics context) {
        int x = (int) Math.round(penX);
        int y = (int) Math.round(penY);
        // PEN_UP_COLOR shares the pen-down RGB with lower alpha, so a resting pen reads fainter.
        int colour = penDown ? PEN_DOWN_COLOR : PEN_UP_COLOR;
        if (penDown) {
            // The line is being drawn: a solid dot, so what it marks is unmistakable.
            edged(context, x - PEN_DOT, y - PEN_DOT, x + PEN_DOT + 1, y + PEN_DOT + 1, colour);
        } else {
            // At rest: a crosshair that opens up around a clear centre, so the pen itself is never hidden
            // under the ink it is aiming at.
            edged(context, x - PEN_REACH, y, x - PEN_HOLE, y + 1, colour);
            // The +1 offsets keep the arms symmetric about the one-pixel centre column and row,
            // leaving the hole clear.
            edged(context, x + PEN_HOLE + 1, y, x + PEN_REACH + 1, y + 1, colour);
            edged(context, x, y - PEN_REACH, x + 1, y - PEN_HOLE, colour);
            edged(context, x, y + PEN_HOLE + 1, x + 1, y + PEN_REACH + 1, colour);
        }
    }

    private static void edged(GuiGraphics c, int x1, int y1, int x2, int y2, int colour) {
        // The edge is a one-pixel border filled first, so the coloured fill covers its centre.
        c.fill(x1 - 1, y1 - 1, x2 + 1, y2 + 1, PEN_EDGE_COLOR);
        c.fill(x1, y1, x2, y2, colour);
    }

    /** A one-line summary of what has been decided so far - rune, manipulation, and once committed
     *  the tier and mana - kept on screen, since a stage only ever shows its own step. */
    private static void renderComposition(GuiGraphics context, ActiveCast cast, int cx, int cy) {
        RuneDefinition rune = cast.rune();
        if (rune == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();

        Component summary = Component.empty()
                .append(rune.displayName().copy().withStyle(s -> s.withColor(rune.color())))
                .append(Component.literal("  -  ").withStyle(ChatFormatting.DARK_GRAY))
                .append(rune.manipulation().verb().copy().withStyle(ChatFormatting.GRAY));
        // Tier and mana are shown only once mana is committed, the same stages that switch the
        // tint to its tiered colour.
        if (cast.stage() == CastStage.DRAWING_FORM || cast.stage() == CastStage.PREPARING) {
            ManipulationTier tier = ClientManaState.thresholds().tierFor(cast.selectedMana());
            summary = summary.copy()
                    .append(Component.literal(" " + tier.numeral()).withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal("  -  " + Math.round(cast.selectedMana()) + " mana")
                            .withStyle(ChatFormatting.AQUA));
        }

        context.drawCenteredString(client.font, summary, cx, cy - DRAW_AREA_SIZE / 2 - 48, 0xFFAAAAAA);
    }

    private static void renderFeedback(GuiGraphics context, int cx, int cy) {
        // Expired feedback is cleared here, so it disappears on the first frame past its deadline.
        if (feedback == null || System.currentTimeMillis() > feedbackUntilMs) {
            feedback = null;
            return;
        }
        context.drawCenteredString(Minecraft.getInstance().font, feedback, cx, cy - 62, 0xFFFF6666);
    }

    /** Every registered form that has a pattern, drawn as reference swatches beneath the drawing area. */
    private static void renderFormReference(GuiGraphics context, ActiveCast cast, int accent, int cx, int cy) {
        List<RunePattern> knownForms = new ArrayList<>();
        List<Component> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (SpellForm form : SpellFormRegistry.all()) {
            RunePattern pattern = RunePatternRegistry.get(form.runeId());
            if (pattern == null) {
                continue;
            }
            knownForms.add(pattern);
            labels.add(form.displayName());
            // Swatches use the HUD's tint rather than each form's own colour.
            colors.add(accent);
        }
        RuneDrawingWidget.renderFormReference(context, Minecraft.getInstance().font,
                knownForms, labels, colors, cx, cy + DRAW_AREA_SIZE / 2 + 6);
    }
}
