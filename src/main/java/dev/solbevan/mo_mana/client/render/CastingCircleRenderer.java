package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.client.ClientCastingPoses;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a spinning magic circle for each {@linkplain CastingPose casting player}.
 * Normally it floats upright in front of the caster; in the underfoot pose it lies
 * flat on the ground beneath them. It is tinted by the spell rune's colour and
 * carries the travelling gloss from {@link CircleGloss}.
 * <p>
 * The local player's floating circle is skipped in first person; the underfoot
 * circle is always drawn.
 */
public final class CastingCircleRenderer {

    /** The fallback colour for a rune-less spell. */
    private static final int NEUTRAL = 0x8899FF;

    /** Distance ahead of the caster (along their body facing) the floating disc hangs at. */
    private static final double FRONT_DISTANCE = 0.85;
    /** Chest height of the floating disc's centre. */
    private static final double FRONT_HEIGHT = 1.1;
    /** Edge length of the floating disc quad, in blocks. */
    private static final float FRONT_SIZE = 1.15f;
    /** How far the underfoot disc sits above the ground. */
    private static final double UNDERFOOT_LIFT = 0.04;
    /** Edge length of the underfoot quad, in blocks. */
    private static final float UNDERFOOT_SIZE = 1.5f;
    /** Spin rate, in degrees per tick. */
    private static final float DEGREES_PER_TICK = 0.9f;

    private CastingCircleRenderer() {}

    /**
     * Hooks a pass after translucent world rendering; each casting player in ClientCastingPoses
     * gets one circle per frame.
     */
    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(context -> {
            ClientLevel world = Minecraft.getInstance().level;
            MultiBufferSource consumers = context.consumers();
            PoseStack matrices = context.matrices();
            Map<Integer, CastingPose> poses = ClientCastingPoses.all();
            // Bail out when there is no level, no buffers or pose stack, or nothing is casting, so
            // the loop below can assume all of them.
            if (world == null || consumers == null || matrices == null
                    || poses.isEmpty()) {
                return;
            }
            Vec3 camera = context.camera().getPosition();
            float partial = context.tickDelta();
            Minecraft mc = Minecraft.getInstance();
            for (Map.Entry<Integer, CastingPose> entry : poses.entrySet()) {
                // Poses are keyed by entity id; ids that no longer resolve, or resolve to a
                // non-player, are skipped rather than drawn.
                Entity entity = world.getEntity(entry.getKey());
                if (!(entity instanceof Player player)) {
                    continue;
                }
                // In first person the local player's front circle would sit in
                // their face, so it is hidden; the underfoot circle still shows.
                if (player == mc.player && mc.options.getCameraType()
                        .isFirstPerson() && !entry.getValue().underfoot()) {
                    continue;
                }
                draw(world, consumers, matrices, camera, player, entry.getValue(), partial);
            }
        });
    }

    private static void draw(ClientLevel world, MultiBufferSource consumers,
                             PoseStack matrices, Vec3 camera, Player player,
                             CastingPose pose, float partial) {
        // The seed picks the circle texture and also offsets the gloss phase, so one cast keeps
        // the same look for its whole duration.
        ResourceLocation texture = MagicCircleRenderer.pick(pose.seed());
        int rgb = colourOf(pose);
        // Spin follows the player's own tick age, so it grows without bound; at 0.9 degrees per
        // tick, 400 ticks gives 360 degrees, one full turn.
        float spin = rotation(player.tickCount + partial);
        long timeMs = Util.getMillis();
        // Interpolate between last and current tick positions so the circle tracks the player
        // smoothly between ticks.
        double x = Mth.lerp(partial, player.xo, player.getX());
        double y = Mth.lerp(partial, player.yo, player.getY());
        double z = Mth.lerp(partial, player.zo, player.getZ());
        // Light sampled half a block above the caster's feet.
        int light = LevelRenderer.getLightColor(world,
                BlockPos.containing(x, y + 0.5, z));
        VertexConsumer buffer = consumers.getBuffer(
                RenderType.entityTranslucentCull(texture));

        // Every transform below is undone by the matching popPose, so the shared stack is left as
        // it was for later passes.
        matrices.pushPose();
        if (pose.underfoot()) {
            // Lying flat (rotated 90° about X) and spun about its normal. It is
            // lifted onto any low cover under the feet.
            matrices.translate(x - camera.x,
                    underfootY(world, x, y, z) - camera.y,
                    z - camera.z);
            // Order matters: lay the quad flat first, then spin about its new normal; swapping
            // these would tumble the disc instead of turning it.
            matrices.mulPose(Axis.XP.rotationDegrees(90.0f));
            matrices.mulPose(Axis.ZP.rotationDegrees(spin));
            quad(buffer, matrices, UNDERFOOT_SIZE, rgb, 0.85f, light,
                    timeMs, pose.seed());
        } else {
            // Facing on the body (not the head), so the disc hangs level no
            // matter where the caster is looking. The quad faces +Z, so one
            // yaw turns it to face forward.
            float yaw = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);
            double radians = Math.toRadians(yaw);
            // Minecraft yaw 0 faces +Z, so forward is (-sin, cos); at yaw 90 the disc sits 0.85
            // blocks toward -X.
            double forwardX = -Math.sin(radians) * FRONT_DISTANCE;
            double forwardZ = Math.cos(radians) * FRONT_DISTANCE;
            matrices.translate(x + forwardX - camera.x,
                    y + FRONT_HEIGHT - camera.y,
                    z + forwardZ - camera.z);
            // Negative yaw turns the +Z-facing quad to match the body facing used for the offset
            // above.
            matrices.mulPose(Axis.YP.rotationDegrees(-yaw));
            matrices.mulPose(Axis.ZP.rotationDegrees(spin));
            quad(buffer, matrices, FRONT_SIZE, rgb, 0.9f, light,
                    timeMs, pose.seed());
        }
        matrices.popPose();
    }

    /**
     * The Y an underfoot circle is drawn at: the feet, raised by the height of any
     * low cover in the block at the feet, plus a small lift.
     */
    private static double underfootY(ClientLevel world, double x, double y, double z) {
        // Same cover test the ground fields use, so the circle sits on the same surface.
        double cover = GroundFieldVisual.coverHeight(world,
                Mth.floor(x), Mth.floor(z), y);
        // Example: feet at y 64.0 over a half slab gives 64.0 + 0.5 + 0.04 = 64.54.
        return y + cover + UNDERFOOT_LIFT;
    }

    /**
     * The tint for this cast: the spell rune's colour for its tier, or neutral when
     * there is no rune or it isn't registered.
     */
    public static int colourOf(CastingPose pose) {
        // A null rune, or a rune id not in the registry, both fall back to the neutral tint.
        if (pose.rune() == null) {
            return NEUTRAL;
        }
        RuneDefinition rune = RuneDefinitionRegistry.get(pose.rune());
        return rune == null ? NEUTRAL : rune.color(pose.tier());
    }

    /** The disc's in-plane spin, in degrees, at a given (fractional) tick age. */
    public static float rotation(float ageTicks) {
        return ageTicks * DEGREES_PER_TICK;
    }

    /**
     * A double-sided flat quad in the local XY plane (facing +Z), sized {@code size}
     * across and centred on the origin, at a constant {@code alpha}. Its colour is
     * {@code rgb} lifted towards white by the gloss pulse and sweep.
     */
    private static void quad(VertexConsumer buffer, PoseStack matrices, float size,
                             int rgb, float alpha, int light, long timeMs, long seed) {
        Matrix4f model = matrices.last().pose();
        // The quad spans -half to +half, so it is centred on the translated origin; size 1.5 gives
        // -0.75 to 0.75.
        float half = size * 0.5f;
        // Slices across the edge: one colour per corner of a single quad would make
        // the travelling gloss a flat band instead of something flowing across it.
        int slices = 24;
        float pulse = CircleGloss.pulse(timeMs, seed);
        for (int i = 0; i < slices; i++) {
            float u0 = i / (float) slices;
            float u1 = (i + 1) / (float) slices;
            float x0 = -half + size * u0;
            float x1 = -half + size * u1;
            // Combined glaze plus sweep peaks near 0.25; scaled by 0.65 that lifts a channel about
            // 16% of the way to white.
            int left = CircleGloss.tint(rgb, 0.65f * (pulse + CircleGloss.sweep(u0, timeMs, seed)));
            int right = CircleGloss.tint(rgb, 0.65f * (pulse + CircleGloss.sweep(u1, timeMs, seed)));
            glossCorner(buffer, model, x0, -half, u0, 0, left, alpha, light);
            glossCorner(buffer, model, x0, half, u0, 1, left, alpha, light);
            glossCorner(buffer, model, x1, half, u1, 1, right, alpha, light);
            glossCorner(buffer, model, x1, -half, u1, 0, right, alpha, light);
            // The second four vertices repeat the slice in reverse winding so the disc is still
            // visible from behind under a back-face-culling render type.
            glossCorner(buffer, model, x1, -half, u1, 0, right, alpha, light);
            glossCorner(buffer, model, x1, half, u1, 1, right, alpha, light);
            glossCorner(buffer, model, x0, half, u0, 1, left, alpha, light);
            glossCorner(buffer, model, x0, -half, u0, 0, left, alpha, light);
        }
    }

    private static void glossCorner(VertexConsumer buffer, Matrix4f model,
                                    float x, float y, float u, float v, int rgb,
                                    float alpha, int light) {
        corner(buffer, model, x, y, u, v,
                (rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f,
                (rgb & 0xFF) / 255f, alpha, light);
    }

    private static void corner(VertexConsumer buffer, Matrix4f model,
                               float x, float y, float u, float v,
                               float r, float g, float b, float alpha, int light) {
        buffer.addVertex(model, x, y, 0.0f)
                .setColor(r, g, b, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0f, 0.0f, 1.0f);
    }
}
