/**
 * Stand-in for Minecraft's client singleton (not served here): the client playing on an integrated server in this
 * process. {@link #joinSingleplayer} connects it through the network loopback; {@link #tick} runs a client tick and
 * {@link #render} a frame, which records the text it draws and counts the vertices it is given. Input enters
 * through {@link #keyboardHandler} and {@link #mouseHandler}.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.architectury.registry.client.level.entity.EntityRendererRegistry;
import dev.architectury.utils.Env;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    public @Nullable HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    /** Resource pack folders laid over the class path's assets, the first on top; applied by {@link #reloadResourcePacks}. */
    public final List<Path> resourcePacks = new ArrayList<>();
    private final Window window = new Window(1L);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Camera camera = new Camera();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private @Nullable MinecraftServer server;
    private boolean windowActive = true;

    protected Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** Closes the current screen and opens {@code screen}, sized to the window. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Right click: for the first hand holding an item the item-use event fires on this client; unless a listener
     * interrupts it, the server's player uses the item on the server's next tick.
     */
    public void startUseItem() {
        if (player == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).isEmpty()) continue;
            if (InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(player, hand).interruptsFurtherEvaluation()) return;
            ServerPlayer joined = serverPlayer();
            // Only the server uses the item here, and hitResult is ignored. Vanilla first tries
            // the targeted entity or block, then uses the item on the client as well.
            if (joined != null) server.execute(() -> joined.gameMode.useItem(joined, joined.level(), joined.getItemInHand(hand), hand));
            return;
        }
    }

    /** Runs the task at the start of the next client tick (the client thread's turn of work). */
    public void execute(Runnable task) {
        // Always queued here, even from the client thread; vanilla's execute can run the task at
        // once.
        tasks.add(task);
    }

    /** The local player's entity on the server, or null. */
    public @Nullable ServerPlayer serverPlayer() {
        return server == null || player == null ? null : server.getPlayerList().getPlayer(player.getUUID());
    }

    /**
     * Plays on {@code server} as {@code name}: the client resources load, the player joins the server, and this client
     * connects: its level and local player (same id and UUID) are made, the client join event fires, the payloads
     * the server has sent the player so far arrive, and the level is tracked.
     */
    public LocalPlayer joinSingleplayer(MinecraftServer server, String name) {
        reloadResourcePacks();
        ServerPlayer joined = server.getPlayerList().placeNewPlayer(name);
        this.server = server;
        level = new ClientLevel();
        player = new LocalPlayer(level, name);
        player.setId(joined.getId());
        player.setUUID(joined.getUUID());
        level.addFreshEntity(player);
        NetworkManager.Client client = new NetworkManager.Client(server, joined.getUUID(),
                new NetworkManager.Context(player, this::execute, Env.CLIENT));
        NetworkManager.client = client;
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(player);
        for (CustomPacketPayload payload : List.copyOf(joined.connection.sentPayloads())) {
            if (NetworkManager.receiver(NetworkManager.Side.S2C, payload.type()) != null) {
                NetworkManager.receive(NetworkManager.Side.S2C, payload, joined.level().registryAccess(), client.context());
            }
        }
        level.track(joined.level(), joined, player);
        return player;
    }

    /** Leaves the world: the screen closes, the client quit event fires, the player leaves the server. */
    public void disconnect() {
        if (player == null) return;
        setScreen(null);
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(player);
        ServerPlayer joined = serverPlayer();
        NetworkManager.client = null;
        if (joined != null) server.getPlayerList().remove(joined);
        player = null;
        level = null;
        hitResult = null;
        server = null;
        tasks.clear();
        KeyMapping.releaseAll();
    }

    /** The client's resources load: each client reload listener reads the class path's assets under the packs. */
    public void reloadResourcePacks() {
        ResourceManager manager = new ClassPathResourceManager(PackType.CLIENT_RESOURCES, resourcePacks);
        for (ReloadListenerRegistry.Registration registration : ReloadListenerRegistry.listeners(PackType.CLIENT_RESOURCES)) {
            registration.listener().reload(manager);
        }
    }

    /**
     * One client tick: the queued work runs (what the server sent), the level is tracked, the sneak key and the
     * facing reach the server's player, the use key's clicks reach {@link #startUseItem}, and the tick events fire.
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        ServerPlayer joined = serverPlayer();
        if (joined != null) {
            level.track(joined.level(), joined, player);
            // Sneak and facing are set on the server's player directly here; vanilla sends them as
            // packets.
            player.setShiftKeyDown(options.keyShift.isDown());
            joined.setShiftKeyDown(player.isShiftKeyDown());
            joined.setYRot(player.getYRot());
            joined.setXRot(player.getXRot());
            while (screen == null && options.keyUse.consumeClick()) startUseItem();
        }
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    /**
     * One frame: the level's entities go through their registered renderers, each render-level stage is posted on
     * NeoForge's bus, the HUD event fires, then the open screen draws. The returned graphics hold the text drawn;
     * {@code renderBuffers().bufferSource().vertexCounts()} the vertices given this frame.
     */
    public GuiGraphics render(float partialTick) {
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.clear();
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        DeltaTracker delta = DeltaTracker.of(partialTick);
        if (player != null && level != null) {
            camera.setPosition(player.getEyePosition(partialTick));
            PoseStack pose = new PoseStack();
            for (Entity entity : List.copyOf(level.entities())) renderEntity(entity, pose, partialTick);
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                // Every stage is posted after all entities here, even stages that vanilla posts
                // earlier, such as after the sky.
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, camera, delta));
            }
            ClientGuiEvent.RENDER_HUD.invoker().renderHud(graphics, delta);
        }
        if (screen != null) {
            double scale = window.getGuiScale();
            screen.render(graphics, (int) (mouseHandler.xpos() / scale), (int) (mouseHandler.ypos() / scale), partialTick);
        }
        buffers.endBatch();
        return graphics;
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> void renderEntity(T entity, PoseStack pose, float partialTick) {
        EntityRendererProvider<?> provider = EntityRendererRegistry.providerFor(entity.getType());
        if (provider == null) return;
        // Made on first draw and kept per type here; vanilla builds all renderers on resource
        // reload.
        EntityRenderer<T> renderer = (EntityRenderer<T>) renderers.computeIfAbsent(entity.getType(),
                type -> provider.create(new EntityRendererProvider.Context(font)));
        Vec3 at = camera.getPosition();
        if (!renderer.shouldRender(entity, new Frustum(), at.x, at.y, at.z)) return;
        pose.pushPose();
        pose.translate(entity.getX() - at.x, entity.getY() - at.y, entity.getZ() - at.z);
        renderer.render(entity, entity.getYRot(), partialTick, pose, renderBuffers.bufferSource(),
                LevelRenderer.getLightColor(level, entity.blockPosition()));
        pose.popPose();
    }

    /** A tick of the integrated server, then a client tick and a frame; returns the frame. */
    public GuiGraphics runTick() {
        if (server != null) server.tickServer();
        tick();
        // Always a partial tick of 0 here; vanilla passes the fraction of a tick elapsed.
        return render(0F);
    }
}
