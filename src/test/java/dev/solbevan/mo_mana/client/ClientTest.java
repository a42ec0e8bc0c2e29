/*
 * Drives the mod's client through raw GLFW key and mouse events passed to the keyboard and mouse
 * handlers, advancing server and client together with MC.runTick. Assertions read either the last
 * frame's drawn text and blits, or the server-side state of the joined player. Every test begins
 * with play, which builds and floors a server, joins a named player, runs console commands and
 * speeds up the meter; leave disconnects after each test. The helpers build on each other: button
 * and moveTo send raw input, stroke makes one pen stroke, draw turns a rune template into a
 * stroke, commit waits on the meter, and prepare chains these into a whole prepared spell. The
 * fields server, player, frame, x and y are shared state that play, ticks and moveTo overwrite.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import com.mojang.blaze3d.platform.InputConstants;

import dev.solbevan.mo_mana.TestHost;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.client.hud.ManaHudConfig;
import dev.solbevan.mo_mana.client.hud.ManaHudEditorScreen;
import dev.solbevan.mo_mana.client.screen.AnnulmentScreen;
import dev.solbevan.mo_mana.client.screen.RebirthScreen;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;
import dev.solbevan.mo_mana.network.ConfigSyncS2CPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.ReleaseSpellC2SPayload;
import dev.solbevan.mo_mana.rune.CommandRunePatterns;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.architectury.networking.NetworkManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client: a player acts with keys, the mouse and right clicks on the stand-in client; frames show the HUD and world. */
class ClientTest {
    static final Minecraft MC = Minecraft.getInstance();
    static final long WINDOW = MC.getWindow().getWindow();
    /**
     * Key and mouse-button codes passed straight to the input handlers by key, keyDown and button.
     */
    static final int R = GLFW.GLFW_KEY_R, LEFT = GLFW.GLFW_MOUSE_BUTTON_LEFT, RIGHT = GLFW.GLFW_MOUSE_BUTTON_RIGHT;

    MinecraftServer server;
    ServerPlayer player;
    GuiGraphics frame;
    /**
     * x and y follow every moveTo, so after a stroke the pen rests on that stroke's last point,
     * and the next stroke or draw is measured from there.
     */
    double x;
    double y;

    /** A fresh server with a stone floor; NAME joins on this client, then the console runs the commands (@ = NAME). */
    void play(String name, String... commands) {
        server = TestHost.server();
        // A 17 by 17 stone floor at y 63, from -8 to 8 on both axes, so the player set at y 64
        // stands on it; flag 3 also sends the change to clients.
        for (int bx = -8; bx <= 8; bx++) {
            for (int bz = -8; bz <= 8; bz++) server.overworld().setBlock(new BlockPos(bx, 63, bz), Blocks.STONE.defaultBlockState(), 3);
        }
        MC.joinSingleplayer(server, name);
        player = MC.serverPlayer();
        player.setPos(0.5, 64, 0.5);
        // Every @ becomes the joined name before the console runs the line, so "mo_mana runes
        // unlock @ ignite" teaches the rune to this player.
        for (String command : commands) console(command.replace("@", name));
        // The meter sweeps faster, so commit() soon sees the mana it waits for (synced config: dropped on leaving).
        MoManaConfig.get().casting.meterSweepsPerSecond = 4;
        // Besides letting the join settle, these ticks fill frame, so a test may call hud()
        // straight after play.
        ticks(2);
    }

    void console(String line) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    @AfterEach
    void leave() {
        // Runs after every test, failed ones included, so the next play joins a fresh server.
        MC.disconnect();
    }

    /** Game ticks of server and client, each with a frame; the last frame is kept. */
    void ticks(int count) {
        // Only the frame from the final tick is kept, so hud() and blits describe the state after
        // the last of the count ticks.
        for (int i = 0; i < count; i++) frame = MC.runTick();
    }

    String hud() {
        // Joins all strings drawn in the last frame with "|", so one contains call searches the
        // whole HUD and the same string serves as a readable failure message.
        return String.join("|", frame.drawnText());
    }

    void key(int key) {
        // Press and release reach the handler with no tick between them, unlike click, which holds
        // for a tick.
        keyDown(key, true);
        keyDown(key, false);
    }

    void keyDown(int key, boolean down) {
        // The modifier bits are always 0, so a shifted key is made by holding shift with its own
        // keyDown, as the queueing test does.
        MC.keyboardHandler.keyPress(WINDOW, key, 0, down ? InputConstants.PRESS : InputConstants.RELEASE, 0);
    }

    void button(int button, boolean down) {
        MC.mouseHandler.onPress(WINDOW, button, down ? InputConstants.PRESS : InputConstants.RELEASE, 0);
    }

    /** Presses the button and lets go a tick later, as a hand does (the use key is read once a tick). */
    void click(int button) {
        button(button, true);
        ticks(1);
        button(button, false);
    }

    void moveTo(double toX, double toY) {
        // Records the position in x and y as a side effect, which stroke and draw rely on.
        MC.mouseHandler.onMove(WINDOW, x = toX, y = toY);
    }

    /** One stroke through the points (GUI pixels from where the pen rests), then a tick. */
    void stroke(List<RunePoint> points) {
        // The resting position is captured first because the moves below overwrite x and y.
        double fromX = x, fromY = y;
        moveTo(x, y);
        // The pen moves to the first point before the button goes down, so the stroke starts there
        // rather than at the rest. Example: resting at (100, 100) with points (0,0), (20,0),
        // (20,3), the handler sees moves to (100,100) twice, a press, moves to (100,100),
        // (120,100), (120,103), then a release, leaving the pen at (120, 103).
        moveTo(fromX + points.get(0).x(), fromY + points.get(0).y());
        button(LEFT, true);
        for (RunePoint p : points) moveTo(fromX + p.x(), fromY + p.y());
        button(LEFT, false);
        // The tick after release lets the finished stroke be processed before the test looks at
        // the HUD.
        ticks(1);
    }

    /** Traces the pattern 100 GUI pixels to the unit, centred where the pen rests, each point {@code wobble} pixels off. */
    void draw(RunePattern pattern, boolean reversed, double wobble) {
        List<RunePoint> points = new ArrayList<>();
        // The box starts at 9 and -9, so template coordinates are expected to lie within -9 to 9
        // for the computed bounds to be the real ones.
        double minX = 9, maxX = -9, minY = 9, maxY = -9;
        for (RunePoint p : pattern.template()) {
            minX = Math.min(minX, p.x());
            maxX = Math.max(maxX, p.x());
            minY = Math.min(minY, p.y());
            maxY = Math.max(maxY, p.y());
        }
        // Each point is moved so the box centre sits on the pen and scaled by 100. Example:
        // template (0,0), (1,0), (0,1), (1,1) has centre (0.5, 0.5) and gives (-50,-50), (50,-50),
        // (-50,50), (50,50); with wobble 6 the offsets alternate +6 and -6 on both axes, giving
        // (-44,-44), (44,-56) and so on.
        for (RunePoint p : pattern.template()) {
            double off = points.size() % 2 == 0 ? wobble : -wobble;
            // When reversed, each point is inserted at index 0, so the list ends up in reverse
            // order; the wobble sign is chosen from the list size before insertion, so it still
            // alternates in template order.
            points.add(reversed ? 0 : points.size(),
                    new RunePoint((p.x() - (minX + maxX) / 2) * 100 + off, (p.y() - (minY + maxY) / 2) * 100 + off));
        }
        stroke(points);
    }

    void draw(ResourceLocation patternId) {
        // Draws the registered pattern forwards, with no wobble.
        draw(RunePatternRegistry.get(patternId), false, 0);
    }

    /** Frames until the meter shows between {@code least} and {@code most} mana, then a click commits it; returns what it showed. */
    String commit(double least, double most) {
        // Up to 10,000 frames with about a millisecond's pause after each miss, so this waits for
        // roughly ten seconds or more before failing; render(0) draws frames without running game
        // ticks.
        for (int tries = 0; tries < 10_000; tries++, LockSupport.parkNanos(1_000_000)) {
            frame = MC.render(0);
            // orElseThrow fails the test at once if no "Tier " label is drawn, meaning the meter
            // is not showing.
            String shown = frame.drawnText().stream().filter(t -> t.startsWith("Tier ")).findFirst().orElseThrow();
            // Keeps only the digits between ": " and " mana". Example: "Tier II: 57 mana" becomes
            // "57", which parses to 57.0.
            double mana = Double.parseDouble(shown.replaceAll(".*: (\\d+) mana", "$1"));
            // Both bounds are inclusive; the returned label is the one seen just before the click.
            if (mana >= least && mana <= most) {
                click(LEFT);
                return shown;
            }
        }
        throw new AssertionError("the meter never showed " + least + " to " + most + " mana");
    }

    /** R, the Ignite rune, a commitment of 20 to 60 mana, the form rune. */
    void prepare(SpellForm form) {
        // A tick between R and the first stroke lets the composition open before the pen draws.
        key(R);
        ticks(1);
        draw(RuneDefinitions.IGNITE.activePattern().id());
        commit(20, 60);
        draw(form.runeId());
        // Two ticks give the form rune time to produce the held spell on the server, where held()
        // reads it.
        ticks(2);
    }

    PreparedSpell held() {
        // Server-side state, not HUD text; it is null once the spell has been released.
        return ServerCastingManager.preparedSpell(player);
    }

    int vertices(String renderType) {
        // Sums vertex counts over every render type whose name contains the given text, so
        // "magic_circles" matches every type drawn with those textures.
        return MC.renderBuffers().bufferSource().vertexCounts().entrySet().stream()
                .filter(e -> e.getKey().toString().contains(renderType)).mapToInt(e -> e.getValue()).sum();
    }

    @Test
    void composingWithKeyAndPenPreparesTheSpellWithTheManaAndTierTheMeterShowed() {
        play("Drawer", "mo_mana runes unlock @ ignite");
        key(R);
        ticks(1);
        assertTrue(hud().contains("Draw a manipulation rune"));
        draw(RuneDefinitions.IGNITE.activePattern().id());
        // The wide 20 to 180 range lets the meter stop almost anywhere, and the label it showed is
        // then checked against the spell the server actually holds.
        String shown = commit(20, 180);
        ticks(1);
        assertTrue(hud().contains("Draw a form rune"));
        draw(SpellForms.NOVA.runeId());
        ticks(2);

        PreparedSpell spell = held();
        assertEquals(SpellForms.NOVA, spell.form());
        long mana = Math.round(spell.committedMana());
        String tier = ClientManaState.thresholds().tierFor(spell.committedMana()).numeral();
        // The label shows the tier numeral for the committed mana, plus that mana rounded to a
        // whole number.
        assertEquals("Tier " + tier + ": " + mana + " mana", shown);
        assertTrue(hud().contains("Held Ignite Nova " + tier + " " + mana), hud());
    }

    @Test
    void shiftRQueuesASecondSpellAndRDiscardsTheHeldOne() {
        play("Queuer", "mo_mana runes unlock @ ignite");
        prepare(SpellForms.NOVA);
        // Shift is held across R and one tick only, then released before drawing; this makes the
        // second composition queue behind the held Nova.
        keyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        key(R);
        ticks(1);
        keyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        draw(RuneDefinitions.IGNITE.activePattern().id());
        commit(20, 60);
        draw(SpellForms.BLAST.runeId());
        ticks(2);
        assertEquals(1, ServerCastingManager.held(player).queuedCount());
        assertTrue(hud().contains("Queued 1/5"));

        // A plain R discards the held Nova, the queued Blast takes its place and the queue
        // empties.
        key(R);
        ticks(2);
        assertEquals(SpellForms.BLAST, held().form());
        assertEquals(0, ServerCastingManager.held(player).queuedCount());
    }

    @Test
    void aRightClickReleasesTheSpellInsteadOfUsingTheItemUnlessTheCastKeyIsBound() {
        play("Caster", "mo_mana runes unlock @ ignite");
        // The annulment tattoo in hand shows what the right click would otherwise do, since with
        // the cast key bound the same click opens AnnulmentScreen.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get()));
        prepare(SpellForms.NOVA);
        click(RIGHT);
        ticks(2);
        assertNull(held());
        assertNull(MC.screen);
        // A held spell was released, so mana has dropped below the starting 100.
        assertTrue(ManaManager.of(player).getCurrentMana() < 100);

        // Binding Q as the cast key hands the right click back to item use.
        MoManaKeybinds.CAST.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_Q));
        try {
            // Waiting out the cooldown after the first release lets the next spell be prepared.
            ticks(MoManaConfig.get().casting.castCooldownTicks);
            prepare(SpellForms.BLAST);
            click(RIGHT);
            ticks(1);
            assertInstanceOf(AnnulmentScreen.class, MC.screen);
            // Escape closes the annulment screen, then Q, now the cast key, releases the held
            // Blast.
            key(GLFW.GLFW_KEY_ESCAPE);
            key(GLFW.GLFW_KEY_Q);
            ticks(2);
            assertNull(held());
        } finally {
            // The keybinding lives on the shared client, so it is unbound again even if an
            // assertion fails, leaving later tests to release with the right click.
            MoManaKeybinds.CAST.setKey(InputConstants.UNKNOWN);
        }
    }

    @Test
    void escapeCancelsAGestureAndOtherwiseOpensThePauseMenu() {
        play("Escaper");
        key(R);
        ticks(2);
        assertTrue(ServerCastingManager.isSpellPending(player));
        // With a gesture pending, the first Escape cancels it on both client and server instead of
        // opening a screen.
        key(GLFW.GLFW_KEY_ESCAPE);
        ticks(2);
        assertNull(MC.screen);
        assertFalse(hud().contains("Draw a manipulation rune"));
        assertFalse(ServerCastingManager.isSpellPending(player));

        // With nothing pending the next Escape opens the pause menu, which is checked straight
        // away with no tick.
        key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(PauseScreen.class, MC.screen);
    }

    @Test
    void drawingTheRecastRuneRecastsTheLastSpell() {
        play("Recaster", "mo_mana runes unlock @ ignite");
        player.setCreative(true);
        prepare(SpellForms.NOVA);
        click(RIGHT);
        ticks(MoManaConfig.get().casting.castCooldownTicks);
        key(R);
        ticks(1);
        // Drawing the recast rune while composing holds the last released spell again, and
        // recastChain counts this as the first recast.
        draw(CommandRunePatterns.RECAST);
        ticks(2);
        assertEquals(SpellForms.NOVA, held().form());
        assertEquals(1, held().recastChain());
    }

    @Test
    void ordersAreDrawnOverAHoveredSummonAndTheFocusIsPickedWithARightClick() {
        play("Commander", "mo_mana runes unlock @ ignite");
        prepare(SpellForms.SUMMON);
        click(RIGHT);
        ticks(MoManaConfig.get().casting.castCooldownTicks);
        // The summon that the Summon form just conjured for this player.
        Mob summon = Summons.summonsOf(server.overworld(), player.getUUID()).get(0);
        // A second player four blocks east is the target that the Focus order later picks.
        ServerPlayer target = TestHost.join(server, "Target");
        target.setPos(4.5, 64, 0.5);
        ticks(1);
        // The client's copy of the summon, found by id, so the crosshair can be aimed at it.
        EntityHitResult onSummon = new EntityHitResult(MC.level.getEntity(summon.getId()));
        assertInstanceOf(ConjuredEntity.class, onSummon.getEntity());
        // Setting hitResult stands for aiming at the summon; on the next frame the HUD offers an
        // order.
        MC.hitResult = onSummon;
        ticks(1);
        assertTrue(hud().contains("R: give an order"));

        key(R);
        ticks(1);
        // While a summon is hovered, R followed by a command rune gives it that order instead of
        // starting a spell.
        draw(SummonCommand.HOLD.runeId());
        ticks(1);
        assertEquals(SummonOrder.HOLD, Summons.orderOf(summon));
        assertTrue(hud().contains("Holding position"));

        key(R);
        ticks(1);
        draw(SummonCommand.FOCUS.runeId());
        // Focus waits for a target: the crosshair moves to the other player, and the right click
        // picks that player.
        MC.hitResult = new EntityHitResult(MC.level.getEntity(target.getId()));
        click(RIGHT);
        ticks(2);
        assertEquals(SummonOrder.FOCUS, Summons.orderOf(summon));
        assertEquals(target, Summons.focusTargetOf(summon));

        // Aiming back at the summon is needed before R will take the Recall rune, which puts the
        // summon back to following.
        MC.hitResult = onSummon;
        key(R);
        ticks(1);
        draw(SummonCommand.RECALL.runeId());
        ticks(1);
        assertEquals(SummonOrder.FOLLOW, Summons.orderOf(summon));
    }

    @Test
    void withOneRuneKnownBSaysAtOnceThatBindingIsNotLearnedYet() {
        // Locking all runes and then unlocking Condense leaves exactly one rune known, which is
        // too few for binding.
        play("Novice", "mo_mana runes lock @ all", "mo_mana runes unlock @ condense");
        key(GLFW.GLFW_KEY_B);
        ticks(1);
        assertTrue(hud().contains("You have not learned to bind runes yet."), hud());
    }

    @Test
    void withEveryRuneKnownBListsThemAndDrawingOneBindsIt() {
        MoManaConfig local = MoManaConfig.get();
        // The flag is set on the local config before play and cleared in finally, because the
        // config object outlives the test.
        local.progression.knowAllRunes = true;
        try {
            play("Binder");
            key(GLFW.GLFW_KEY_B);
            ticks(1);
            assertTrue(hud().contains("Condense") && hud().contains("Project"), hud());
            // Drawing a listed rune's pattern while the binding list is open binds that rune.
            draw(RuneDefinitions.CONDENSE.activePattern().id());
            ticks(1);
            assertTrue(RuneKnowledgeManager.of(player).isBound(RuneDefinitions.CONDENSE));
        } finally {
            local.progression.knowAllRunes = false;
        }
    }

    @Test
    void theHudShowsTheManaBarDebtAndInfiniteStateAndTheKeyBadge() {
        play("Watcher");
        // Exact strings: the mana bar reads "100/100" and the key badge shows "R".
        assertTrue(frame.drawnText().containsAll(List.of("100/100", "R")), hud());
        // Negative mana is shown as debt, so -20 appears as "Debt 20".
        ManaManager.of(player).setCurrentMana(-20);
        ticks(2);
        assertTrue(hud().contains("Debt 20"), hud());
        console("mo_mana infinite Watcher true");
        ticks(2);
        assertTrue(hud().contains("Infinite"));
    }

    @Test
    void aReleaseFlashesTheBarAndTheCastCircleInTheSpellsTint() {
        play("Flasher", "mo_mana runes unlock @ ignite");
        prepare(SpellForms.NOVA);
        click(RIGHT);
        ticks(2);
        // The 100 ms pause comes before a fresh frame is rendered, so the flash is checked on a
        // frame drawn after real time has passed.
        LockSupport.parkNanos(100_000_000L);
        frame = MC.render(0);
        assertTrue(frame.blits().contains("textures/gui/mana_bar/fill.png #60d0ff"));
        // The tier is taken from the first cast-circle flash packet sent to the player, and the
        // expected tint comes from the rune's colour for that tier.
        int tier = player.connection.sentPayloads(CastCircleFlashS2CPayload.class).get(0).tier();
        // Formats the colour as six lowercase hex digits, so a colour of 0x3fa2c0 gives "#3fa2c0",
        // which is matched against the end of each circle blit.
        String tint = String.format("#%06x", RuneDefinitions.IGNITE.color(ManipulationTier.values()[tier]));
        assertTrue(frame.blits().stream().anyMatch(b -> b.startsWith("textures/gui/magic_circles/") && b.endsWith(tint)));
    }

    @Test
    void theHudEditorMovesTheBarByDragAndArrowsAndResetsItAndSavesEachTime() throws Exception {
        play("Editor");
        key(GLFW.GLFW_KEY_H);
        ticks(1);
        assertInstanceOf(ManaHudEditorScreen.class, MC.screen);
        Path file = TestHost.configFolder().resolve("mo_mana_hud.json");
        // Dragging the bar from (10, 190) to (110, 84) places it at x 0.5, and the drop writes
        // mo_mana_hud.json at once.
        moveTo(10, 190);
        button(LEFT, true);
        moveTo(110, 84);
        button(LEFT, false);
        assertEquals(0.5, ManaHudConfig.get().x, 1e-9);
        assertTrue(Files.readString(file).contains("\"x\": 0.5"));
        key(GLFW.GLFW_KEY_LEFT);
        // 0.5 equals 104/208, so one Left arrow press moves x by one step of 1/208, down to
        // 103/208.
        assertEquals(103 / 208.0, ManaHudConfig.get().x, 1e-9);
        // A click at (60, 220) resets x to DEFAULT_X, and the file is rewritten with that value.
        moveTo(60, 220);
        click(LEFT);
        assertEquals(ManaHudConfig.DEFAULT_X, ManaHudConfig.get().x);
        assertTrue(Files.readString(file).contains("\"x\": " + ManaHudConfig.DEFAULT_X));
    }

    @Test
    void annulmentAndRebirthScreensOpenFromTheirItemsAndSendTheChoice() {
        play("Inked");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.of(TattooType.ATTUNEMENT), 2));
        ticks(1);
        // Each right click applies one of the two Attunement tattoos; ticks between clicks let
        // each one finish.
        for (int i = 0; i < 2; i++) {
            click(RIGHT);
            ticks(2);
        }
        assertEquals(2, Tattoos.of(player).count(TattooType.ATTUNEMENT));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get()));
        ticks(1);
        click(RIGHT);
        ticks(2);
        assertInstanceOf(AnnulmentScreen.class, MC.screen);
        assertTrue(hud().contains("Attunement x2"), hud());
        // Clicking at (160, 115) on the annulment screen removes one Attunement, closes the screen
        // and leaves one.
        moveTo(160, 115);
        click(LEFT);
        ticks(2);
        assertNull(MC.screen);
        assertEquals(1, Tattoos.of(player).count(TattooType.ATTUNEMENT));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_REBIRTH.get()));
        ticks(1);
        click(RIGHT);
        ticks(2);
        assertInstanceOf(RebirthScreen.class, MC.screen);
        // The choice at (90, 150) on the rebirth screen brings the count of used tattoos back to
        // 0.
        moveTo(90, 150);
        click(LEFT);
        ticks(2);
        assertEquals(0, Tattoos.of(player).used());
    }

    @Test
    void theWorldRenderersDrawOtherPlayersCirclesGroundFieldsProjectilesSummonsAndParticles() {
        play("Viewer");
        ServerPlayer caster = TestHost.join(server, "Other");
        caster.setPos(3.5, 64, 0.5);
        console("mo_mana runes unlock Other ignite");
        int session = 0;
        for (SpellForm form : List.of(SpellForms.NOVA, SpellForms.PROJECTILE, SpellForms.SUMMON)) {
            // The other player's payloads go straight to its server connection, with a new session
            // number for each form, so this client only watches what they cast.
            caster.connection.handleCustomPayload(new BeginCompositionC2SPayload(++session, false));
            ticks(1);
            // The other player's composition circle is already drawn before any spell is prepared.
            assertTrue(vertices("magic_circles") > 0);
            caster.connection.handleCustomPayload(new PrepareSpellC2SPayload(session, RuneDefinitions.IGNITE.id(), form.id(), 50));
            caster.connection.handleCustomPayload(new ReleaseSpellC2SPayload(null));
            ticks(1);
            // Nova draws a translucent white shape and spawns particles, while the projectile and
            // summon draw emissive geometry.
            if (form == SpellForms.NOVA) {
                assertTrue(vertices("entity_translucent_cull[minecraft:textures/misc/white.png]") > 0);
                assertFalse(MC.level.particles.isEmpty());
            } else {
                assertTrue(vertices("entity_translucent_emissive") > 0, form.toString());
            }
            // The cooldown passes before the next form is composed.
            ticks(MoManaConfig.get().casting.castCooldownTicks);
        }
    }

    @Test
    void aRuneTemplateFromAResourcePackReplacesTheRunesDrawing() throws Exception {
        Path pack = Files.createTempDirectory("pack");
        Path template = pack.resolve("assets/mo_mana/runes/manipulation/ignite.json");
        Files.createDirectories(template.getParent());
        Files.writeString(template, "{\"points\": [[0, 0], [1, 0], [0, 1], [1, 1]]}");
        // pattern() is read before the pack is added, so it keeps the built-in shape for
        // comparison with activePattern().
        RunePattern builtIn = RuneDefinitions.IGNITE.pattern();
        MC.resourcePacks.add(pack);
        try {
            play("Artist", "mo_mana runes unlock @ ignite");
            key(R);
            ticks(1);
            // After the pack loads, the built-in shape is no longer recognised and the HUD still
            // asks for a manipulation rune; the pack's four-point shape is recognised instead.
            draw(builtIn, false, 0);
            assertTrue(hud().contains("Draw a manipulation rune"));
            draw(RuneDefinitions.IGNITE.activePattern(), false, 0);
            assertTrue(hud().contains("Commit mana"));
        } finally {
            // Clearing and reloading the packs restores the built-in templates for later tests,
            // even on failure.
            MC.resourcePacks.clear();
            MC.reloadResourcePacks();
        }
    }

    @Test
    void theConfigSyncKeepsThePenSettingsAndAServerCancelClosesTheComposition() {
        MoManaConfig local = MoManaConfig.get();
        play("Synced");
        // Pen sensitivity is set on the local config after joining, so the sync below must leave
        // it alone.
        local.casting.penSensitivity = 2.5;
        try {
            // The replace only changes the tolerance if toJson writes exactly
            // "runeRecognitionTolerance": 0.22; the synced tolerance is then applied while the
            // local pen sensitivity is kept.
            String json = MoManaConfig.toJson().replace("\"runeRecognitionTolerance\": 0.22", "\"runeRecognitionTolerance\": 0.3");
            NetworkManager.sendToPlayer(player, new ConfigSyncS2CPayload(json));
            ticks(1);
            assertEquals(0.3, MoManaConfig.get().casting.runeRecognitionTolerance);
            assertEquals(2.5, MoManaConfig.get().casting.penSensitivity);
        } finally {
            local.casting.penSensitivity = 1.0;
        }

        // A zero maximum duration makes the server cancel the composition; the 10 ms pause between
        // ticks lets that time pass, and the prompt disappears.
        MoManaConfig.get().casting.maxCastDurationMs = 0;
        key(R);
        ticks(2);
        LockSupport.parkNanos(10_000_000L);
        ticks(2);
        assertFalse(hud().contains("Draw a manipulation rune"));
    }

    @Test
    void aRuneIsRecognisedBackwardsOnlyWhenReversalIsAllowedAndOnlyWithinTheTolerance() {
        play("Reverser", "mo_mana runes unlock @ ignite");
        key(R);
        ticks(1);
        RunePattern ignite = RuneDefinitions.IGNITE.activePattern();
        // Reversed runes are allowed by default, so the backwards Ignite is accepted; Escape then
        // cancels that composition.
        draw(ignite, true, 0);
        assertTrue(hud().contains("Commit mana"));
        key(GLFW.GLFW_KEY_ESCAPE);

        MoManaConfig.get().casting.allowReversedRunes = false;
        key(R);
        ticks(1);
        // With reversal off, the same backwards stroke is rejected, and the composition stays open
        // for the next draws without another R.
        draw(ignite, true, 0);
        assertTrue(hud().contains("Rune not recognised"));

        // A 6-pixel wobble fails at tolerance 0.03 but passes at 0.22.
        MoManaConfig.get().casting.runeRecognitionTolerance = 0.03;
        draw(ignite, false, 6);
        assertFalse(hud().contains("Commit mana"));
        MoManaConfig.get().casting.runeRecognitionTolerance = 0.22;
        draw(ignite, false, 6);
        assertTrue(hud().contains("Commit mana"));
    }

    @Test
    void aStrokeShorterThanTheMinimumIsDroppedSilentlyWhileALongScribbleIsRejected() {
        play("Scribbler", "mo_mana runes unlock @ ignite");
        key(R);
        ticks(1);
        List<?> sounds = MC.getSoundManager().played();
        int before = sounds.size();
        // About 23 pixels of path (20 across, 3 down) counts as too short, so it is dropped with
        // no sound and no message.
        stroke(List.of(new RunePoint(0, 0), new RunePoint(20, 0), new RunePoint(20, 3)));
        assertEquals(before, sounds.size());
        assertFalse(hud().contains("Rune not recognised"));

        // About 194 pixels of path (50, 73 and 71) is long enough to be judged, and it is rejected
        // with the rejection sound as the last sound played.
        stroke(List.of(new RunePoint(0, 0), new RunePoint(40, 30), new RunePoint(-30, 10), new RunePoint(20, -40)));
        assertEquals(ModSounds.UI_RUNE_REJECTED, ((SimpleSoundInstance) sounds.get(sounds.size() - 1)).getSound());
        assertTrue(hud().contains("Rune not recognised"));
    }

    @Test
    void theMeterOnlyOffersTheTiersTheCastableManaReaches() {
        play("Meterer", "mo_mana runes unlock @ ignite");
        // At -60 mana the castable amount only reaches the first tier, so the meter shows "I" and
        // not "II".
        ManaManager.of(player).setCurrentMana(-60);
        ticks(2);
        key(R);
        ticks(1);
        draw(RuneDefinitions.IGNITE.activePattern().id());
        assertTrue(frame.drawnText().contains("I") && !frame.drawnText().contains("II"), hud());
        // The range from 0 to 180 accepts any reading, so what limits the committed mana is the
        // meter itself, left below 40.
        commit(0, 180);
        draw(SpellForms.NOVA.runeId());
        ticks(2);
        assertTrue(held().committedMana() < 40);
    }
}
