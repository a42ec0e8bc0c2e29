package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Draws every {@linkplain GroundField active field} in world space: a tinted quad per
 * cell lying on that cell's surface, and, for fields with a cloud, a drifting canopy
 * quad per cell a few blocks above it.
 * <p>
 * Cell and cloud visibility over time come from {@link GroundFieldVisual}. The quads are
 * translucent and double-sided.
 */
public final class GroundEffectRenderer {

    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /** Gap between a puddle quad and the cell edge, so neighbours read as separate cells. */
    private static final double GROUND_INSET = 0.02;
    /** Amplitude of the canopy's bob, and how far each canopy quad spills past its cell. */
    private static final double CLOUD_OVERHANG = 0.25;
    /** Blocks per game-tick that the cloud canopy drifts along X. */
    private static final double CLOUD_DRIFT = 0.006;

    private GroundEffectRenderer() {}

    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(context -> {
            ClientLevel world = Minecraft.getInstance().level;
            MultiBufferSource consumers = context.consumers();
            if (world == null || consumers == null) {
                return;
            }
            List<GroundField> fields = GroundEffects.fields(world);
            if (fields.isEmpty()) {
                return;
            }
            Vec3 camera = context.camera().getPosition();
            // One white-texture buffer serves all fields; colour comes only from vertex tints.
            VertexConsumer buffer = consumers.getBuffer(RenderType.entityTranslucentCull(WHITE));
            var matrices = context.matrices();
            if (matrices == null) {
                return;
            }
            // Iterate a snapshot taken under the list's lock, so changes to the
            // registry mid-frame can't disturb this pass.
            synchronized (fields) {
                for (GroundField field : List.copyOf(fields)) {
                    // Age is fractional ticks since the field started; it is negative if startTick
                    // is in the future, and cellAlpha and cloudAlpha then yield zero.
                    double age = world.getGameTime() - field.startTick() + context.tickDelta();
                    drawGround(world, buffer, matrices, camera, field, age);
                    if (field.cloud() != null) {
                        drawCloud(world, buffer, matrices, camera, field, age);
                    }
                }
            }
        });
    }

    private static void drawGround(ClientLevel world, VertexConsumer buffer, PoseStack matrices,
                                   Vec3 camera, GroundField field, double age) {
        int rgb = field.type().color();
        for (SurfaceFlood.Cell cell : field.cells()) {
            // Cells arrive in flood order and expire individually; cellAlpha decides both.
            float alpha = GroundFieldVisual.cellAlpha(field, cell, age);
            // Nearly invisible cells are skipped to save vertices.
            if (alpha <= 0.01f) {
                continue;
            }
            int worldX = field.origin().getX() + cell.dx();
            int worldZ = field.origin().getZ() + cell.dz();
            double y = GroundFieldVisual.renderY(world, field, cell);
            // Light the quad by its own position so liquid in a dark scrape fades with
            // the dark instead of glowing at full brightness.
            int light = LevelRenderer.getLightColor(world, new BlockPos(worldX, (int) Math.floor(y) + 1, worldZ));
            quad(buffer, matrices, camera, field, worldX, worldZ, y, GROUND_INSET, rgb, alpha, light);
        }
    }

    private static void drawCloud(ClientLevel world, VertexConsumer buffer, PoseStack matrices,
                                  Vec3 camera, GroundField field, double age) {
        CloudType cloud = field.cloud();
        float alpha = GroundFieldVisual.cloudAlpha(field, age);
        if (cloud == null || alpha <= 0.01f) {
            return;
        }
        // Drift is added to X only, so the whole canopy slides together along +X as it ages.
        double drift = age * CLOUD_DRIFT;
        for (SurfaceFlood.Cell cell : field.cells()) {
            int worldX = field.origin().getX() + cell.dx();
            int worldZ = field.origin().getZ() + cell.dz();
            // Five blocks above the cell's own surface, bobbing gently with a
            // per-cell phase.
            double y = field.origin().getY() + cell.surfaceYOffset() + 5.0
                    + Math.sin((age + cell.dx() * 3 + cell.dz() * 5) * 0.03) * CLOUD_OVERHANG;
            int light = LevelRenderer.getLightColor(world, new BlockPos(worldX, (int) Math.floor(y), worldZ));
            // Outset so neighbouring cells' canopies overlap at the borders — a ragged
            // cloud rather than a grid.
            quad(buffer, matrices, camera, field, worldX + drift, worldZ, y, -CLOUD_OVERHANG, cloud.color(), alpha, light);
        }
    }

    private static void quad(VertexConsumer buffer, PoseStack matrices, Vec3 camera,
                             GroundField field, double worldX, double worldZ, double y, double inset,
                             int rgb, float alpha, int light) {
        double x0 = worldX + inset - camera.x;
        double x1 = worldX + 1.0 - inset - camera.x;
        double z0 = worldZ + inset - camera.z;
        double z1 = worldZ + 1.0 - inset - camera.z;
        double yy = y - camera.y;
        // Each corner carries its own fixed shade so cells agree at their shared edges
        // (no seams) yet differ cell-to-cell — the surface texture.
        int cx = (int) Math.floor(worldX);
        int cz = (int) Math.floor(worldZ);
        float s00 = GroundFieldVisual.cornerShade(field, cx, cz);
        float s01 = GroundFieldVisual.cornerShade(field, cx, cz + 1);
        float s11 = GroundFieldVisual.cornerShade(field, cx + 1, cz + 1);
        float s10 = GroundFieldVisual.cornerShade(field, cx + 1, cz);
        var entry = matrices.last();
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        emit(buffer, entry, x0, yy, z0, 0f, 0f, r, g, b, alpha * s00, light);
        emit(buffer, entry, x0, yy, z1, 0f, 1f, r, g, b, alpha * s01, light);
        emit(buffer, entry, x1, yy, z1, 1f, 1f, r, g, b, alpha * s11, light);
        emit(buffer, entry, x1, yy, z0, 1f, 0f, r, g, b, alpha * s10, light);
        // Reverse winding so the quad is also visible from below, since the render
        // type culls back faces.
        emit(buffer, entry, x1, yy, z0, 1f, 0f, r, g, b, alpha * s10, light);
        emit(buffer, entry, x1, yy, z1, 1f, 1f, r, g, b, alpha * s11, light);
        emit(buffer, entry, x0, yy, z1, 0f, 1f, r, g, b, alpha * s01, light);
        emit(buffer, entry, x0, yy, z0, 0f, 0f, r, g, b, alpha * s00, light);
    }

    private static void emit(VertexConsumer buffer, PoseStack.Pose entry,
                             double x, double y, double z, float u, float v,
                             int r, int g, int b, float alpha, int light) {
        buffer.addVertex(entry, (float) x, (float) y, (float) z)
                .setColor(r, g, b, (int) (Math.min(1f, Math.max(0f, alpha)) * 255f))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(entry, 0f, 1f, 0f);
    }
}
