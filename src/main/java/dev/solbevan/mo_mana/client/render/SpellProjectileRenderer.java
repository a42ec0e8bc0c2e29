/*
 * Draws spell projectiles as glowing, vertex-coloured geometry written straight into one
 * translucent emissive buffer. A plain white texture is used, so each vertex's colour gives the
 * whole look. render turns the pose so local +Z follows the projectile's heading, then takes one
 * of three paths: the annihilator beam, a wave of slats, or a family shape that is scaled by tier
 * and power and spun by age. The family helpers build their shapes from spindle, vane, blade and
 * fin pieces, all of which end in vtx. Each helper pops every pose it pushes, so render's own pop
 * stays balanced.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renders cast-projectile entities as tier/family-tinted spell energy objects. */
public final class SpellProjectileRenderer extends EntityRenderer<SpellProjectileEntity> {
    /**
     * White texture, so the vertex colour alone sets the colour on screen.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    /**
     * Packed light with block and sky light both at 15, so the shapes glow the same in darkness.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public SpellProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius and strength set to zero, so projectiles cast no ground shadow.
        shadowRadius = 0.0F;
        shadowStrength = 0.0F;
    }

    @Override
    public boolean shouldRender(SpellProjectileEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Annihilators skip frustum culling because their beam reaches far beyond the entity's own
        // box and would vanish whenever the entity sat off-screen.
        return entity.isAnnihilator() || super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void render(SpellProjectileEntity entity, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight) {
        // Annihilators and embedded projectiles point where they face; moving ones point along
        // their velocity.
        Vec3 dir = entity.isAnnihilator() || entity.isEmbedded() ? entity.facing() : entity.getDeltaMovement();
        // If the speed is below 0.001 (squared length under 1e-6), the heading is unreliable, so
        // it falls back to +Z.
        if (dir.lengthSqr() < 1.0E-6) dir = new Vec3(0.0, 0.0, 1.0);

        pose.pushPose();
        // Every shape below is modelled along local Z, so this rotation is what aims it.
        orientAlong(pose, dir);
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // Each branch pops its pose before calling super.render, so the base-class drawing sees
        // the unrotated pose.
        if (entity.isAnnihilator()) {
            renderAnnihilator(out, pose.last().pose(), entity, partialTick);
            pose.popPose();
            super.render(entity, yaw, partialTick, pose, buffers, packedLight);
            return;
        }

        if (entity.isWave()) {
            renderWave(out, pose, entity, partialTick);
            pose.popPose();
            super.render(entity, yaw, partialTick, pose, buffers, packedLight);
            return;
        }

        int color = entity.color();
        ManipulationTier tier = entity.tier();
        // The switch must cover every tier, so a new tier needs a case here.
        float tierScale = switch (tier) {
            case I -> 0.72f;
            case II -> 1.0f;
            case III -> 1.32f;
        };
        // Power adds 0.08 per square root, starting at 0.86 and capped at 1.35; negative power
        // counts as 0. Power 16 gives 0.86 + 4 × 0.08 = 1.18, and the cap is reached near power
        // 37.5.
        float powerScale = (float) Math.min(1.35, 0.86 + Math.sqrt(Math.max(0.0, entity.power())) * 0.08);
        // A uniform scale, so tier III at power 16 draws about 1.32 × 1.18 ≈ 1.56 times the model
        // size.
        pose.scale(tierScale * powerScale, tierScale * powerScale, tierScale * powerScale);
        float age = entity.tickCount + partialTick;
        // Spin is in degrees per tick: 12 for tier III, 8 otherwise. Each family helper multiplies
        // it by its own rate.
        float spin = age * (tier == ManipulationTier.III ? 12.0f : 8.0f);
        ManaManipulation manipulation = entity.manipulation();
        // The family comes from the id path. A null manipulation, or any path not listed below,
        // draws the project shape.
        String family = manipulation == null ? "project" : manipulation.id().getPath();

        switch (family) {
            case "ignite" -> renderIgnite(out, pose, color, tier, spin);
            case "extract" -> renderExtract(out, pose, color, tier, spin);
            case "destabilize" -> renderDestabilize(out, pose, color, tier, spin);
            case "liquefy" -> renderLiquefy(out, pose, color, tier, spin);
            case "condense" -> renderCondense(out, pose, color, tier, spin);
            case "mobilize" -> renderMobilize(out, pose, color, tier, spin);
            default -> renderProject(out, pose, color, tier, spin);
        }
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Draws an arched wall of vertical slats across the wave's width. rise grows its height from 0
     * to full over the first 5 ticks. The slat count is round(2 × width), clamped to 6..24, so
     * width 5 gives 10 slats each 0.5 wide.
     */
    private static void renderWave(VertexConsumer out, PoseStack pose, SpellProjectileEntity entity, float partialTick) {
        float width = entity.waveWidth();
        // A zero or negative width draws nothing.
        if (width <= 0.0F) return;
        int color = entity.color();
        float age = entity.tickCount + partialTick;
        float rise = Math.min(1.0F, age / 5.0F);
        float peak = width * 0.45F * rise;
        int slats = Math.max(6, Math.min(24, Math.round(width * 2.0F)));
        float slatWidth = width / slats;
        Matrix4f matrix = pose.last().pose();
        for (int i = 0; i < slats; i++) {
            // u runs from -1 to 1 across the slat centres; with 10 slats the first one is at (0.5
            // / 10) × 2 - 1 = -0.9.
            float u = (i + 0.5F) / slats * 2.0F - 1.0F;
            float x = u * width * 0.5F;
            // The arch is 1 at the centre and 0.45 at the edges, so edge slats are shorter, set
            // further back in z, and more transparent. Alpha falls from about 150 at the centre to
            // about 67 at the edges.
            float arch = 1.0F - u * u * 0.55F;
            float height = peak * arch;
            float z = (1.0F - arch) * width * 0.22F;
            // A per-slat phase offset makes neighbouring slats ripple out of step, by up to 13% of
            // their height.
            float shimmer = (float) Math.sin(age * 0.55 + i * 0.9) * height * 0.13F;
            int alpha = (int) (150.0F * arch);
            slat(out, matrix, x - slatWidth * 0.5F, x + slatWidth * 0.5F, z, height + shimmer, color, alpha);
        }
    }

    /**
     * A vertical quad in the plane z, from y = 0 up to height. It is written once with each
     * winding, so both faces exist. The base alpha is a third of the top alpha (150 at the top
     * gives 50 at the base), so the slat fades towards the ground.
     */
    private static void slat(VertexConsumer out, Matrix4f m, float x0, float x1, float z, float height, int color, int alpha) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        int base = alpha / 3;
        for (int side = 0; side < 2; side++) {
            float ax = side == 0 ? x0 : x1;
            float bx = side == 0 ? x1 : x0;
            vtx(out, m, ax, 0.0F, z, r, g, b, base, 0.0F, 0.0F);
            vtx(out, m, bx, 0.0F, z, r, g, b, base, 0.0F, 1.0F);
            vtx(out, m, bx, height, z, r, g, b, alpha, 1.0F, 1.0F);
            vtx(out, m, ax, height, z, r, g, b, alpha, 1.0F, 0.0F);
        }
    }

    /**
     * Maps local +Z onto dir. Yaw is turned about Y, then pitch about the yawed X. For example,
     * (1,0,0) gives yaw 90 and ends on +X, and (0,1,0) gives pitch 90 and ends on +Y.
     */
    private static void orientAlong(PoseStack pose, Vec3 dir) {
        double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        float yaw = (float) Math.toDegrees(Math.atan2(dir.x, dir.z));
        float pitch = (float) Math.toDegrees(Math.atan2(dir.y, horizontal));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    private static void renderIgnite(VertexConsumer out, PoseStack pose, int color, ManipulationTier tier, float spin) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        float core = tier == ManipulationTier.I ? 0.18F : 0.29F;
        float length = tier == ManipulationTier.I ? 0.72F : 0.58F;
        spindle(out, pose.last().pose(), core, length, 7, color, 235);
        spindle(out, pose.last().pose(), core * 0.54F, length * 1.15F, 6, 0xFFF0B0, 245);

        // Tongues are spaced evenly around Z; tier III's four sit 90 degrees apart.
        int tongues = 2 + tier.ordinal();
        for (int i = 0; i < tongues; i++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(360.0F * i / tongues));
            pose.translate(0.13F + tier.ordinal() * 0.025F, 0.0F, -0.34F);
            pose.mulPose(Axis.YP.rotationDegrees(-16.0F - i * 3.0F));
            spindle(out, pose.last().pose(), 0.075F, 0.42F + tier.ordinal() * 0.18F, 5, 0xFF5B20, 185);
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * A slowly turning four-sided needle whose length grows with tier: 0.78, 1.12, 1.46. Two
     * angled side needles are added above tier I.
     */
    private static void renderExtract(VertexConsumer out, PoseStack pose, int color, ManipulationTier tier, float spin) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(spin * 0.35F));
        float length = 0.78F + tier.ordinal() * 0.34F;
        float width = 0.13F + tier.ordinal() * 0.035F;
        spindle(out, pose.last().pose(), width, length, 4, color, 225);
        spindle(out, pose.last().pose(), 0.055F, length * 1.08F, 4, 0xE8FCFF, 240);
        if (tier != ManipulationTier.I) {
            for (int side : new int[] { -1, 1 }) {
                pose.pushPose();
                pose.translate(side * 0.15F, 0.0F, -0.08F);
                pose.mulPose(Axis.YP.rotationDegrees(side * 28.0F));
                spindle(out, pose.last().pose(), 0.065F, length * 0.55F, 4, color, 180);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    /**
     * A fast spin (1.8 times) with a white core, plus 3 to 5 flat vanes spaced evenly around the
     * axis.
     */
    private static void renderDestabilize(VertexConsumer out, PoseStack pose, int color, ManipulationTier tier, float spin) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(spin * 1.8F));
        float length = 0.68F + tier.ordinal() * 0.22F;
        spindle(out, pose.last().pose(), 0.17F, length, 6, color, 210);
        spindle(out, pose.last().pose(), 0.07F, length * 1.28F, 6, 0xFFFFFF, 245);
        int vanes = 3 + tier.ordinal();
        for (int i = 0; i < vanes; i++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(360.0F * i / vanes));
            plasmaVane(out, pose.last().pose(), 0.25F + tier.ordinal() * 0.045F, length * 0.72F, color, 155);
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * A blob squashed in y and stretched in z. The second scale compounds onto the first, so the
     * inner spindle is the first scale times 0.58 / 0.58 / 0.72.
     */
    private static void renderLiquefy(VertexConsumer out, PoseStack pose, int color, ManipulationTier tier, float spin) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(spin * 0.22F));
        pose.scale(1.04F, 0.88F, 1.18F + tier.ordinal() * 0.08F);
        spindle(out, pose.last().pose(), 0.26F + tier.ordinal() * 0.045F, 0.48F + tier.ordinal() * 0.09F, 8, color, 165);
        pose.scale(0.58F, 0.58F, 0.72F);
        spindle(out, pose.last().pose(), 0.27F, 0.54F, 7, 0xD7F7FF, 175);
        pose.popPose();

        // The droplets are drawn after the blob's pop, so the blob's squash does not distort them.
        // They orbit at full spin, and each one sits 0.07 further back than the one before.
        if (tier != ManipulationTier.I) {
            int droplets = tier == ManipulationTier.III ? 3 : 2;
            for (int i = 0; i < droplets; i++) {
                pose.pushPose();
                pose.mulPose(Axis.ZP.rotationDegrees(spin + 360.0F * i / droplets));
                pose.translate(0.31F, 0.0F, -0.18F - i * 0.07F);
                spindle(out, pose.last().pose(), 0.07F, 0.13F, 6, color, 145);
                pose.popPose();
            }
        }
    }

    /**
     * Two darkened spindles tumbling about both X and Z. The second spindle's rotation and scale
     * stack on the first's.
     */
    private static void renderCondense(VertexConsumer out, PoseStack pose, int color, ManipulationTier tier, float spin) {
        pose.pushPose();
        pose.mulPose(Axis.XP.rotationDegrees(spin * 0.45F));
        pose.mulPose(Axis.ZP.rotationDegrees(spin * 0.31F));
        float radius = 0.19F + tier.ordinal() * 0.11F;
        pose.scale(1.12F, 0.86F, 1.0F);
        spindle(out, pose.last().pose(), radius, radius * 1.75F, 5, darken(color, 0.62f), 255);
        pose.mulPose(Axis.YP.rotationDegrees(67.0F));
        pose.scale(0.76F, 0.91F, 0.72F);
        spindle(out, pose.last().pose(), radius, radius * 1.62F, 5, darken(color, 0.82f), 255);
        pose.popPose();
        // Only tier III gets the small satellite, placed outside the tumbling pose.
        if (tier == ManipulationTier.III) {
            pose.pushPose();
            pose.translate(0.29F, 0.12F, -0.08F);
            pose.mulPose(Axis.YP.rotationDegrees(spin));
            spindle(out, pose.last().pose(), 0.1F, 0.18F, 5, darken(color, 0.7f), 230);
            pose.popPose();
        }
    }

    /**
     * 2 to 4 blades spaced evenly around Z. The white core is drawn inside the outer push, so it
     * spins with them.
     */
    private static void renderMobilize(VertexConsumer out, PoseStack pose, int color, ManipulationTier tier, float spin) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(spin * 1.25F));
        int blades = 2 + tier.ordinal();
        for (int i = 0; i < blades; i++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(360.0F * i / blades));
            windBlade(out, pose.last().pose(), 0.23F + tier.ordinal() * 0.07F, 0.72F + tier.ordinal() * 0.18F, color, 150);
            pose.popPose();
        }
        spindle(out, pose.last().pose(), 0.045F, 0.58F + tier.ordinal() * 0.15F, 5, 0xFFFFFF, 185);
        pose.popPose();
    }

    private static void renderProject(VertexConsumer out, PoseStack pose, int color, ManipulationTier tier, float spin) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        if (tier == ManipulationTier.I) {
            spindle(out, pose.last().pose(), 0.115F, 0.58F, 6, color, 230);
            spindle(out, pose.last().pose(), 0.048F, 0.72F, 6, 0xFFFFFF, 245);
        } else {
            spindle(out, pose.last().pose(), 0.15F, 1.18F, 6, color, 225);
            spindle(out, pose.last().pose(), 0.052F, 1.38F, 6, 0xFFFFFF, 245);
            for (int i = 0; i < 4; i++) {
                pose.pushPose();
                pose.mulPose(Axis.ZP.rotationDegrees(i * 90.0F));
                lanceFin(out, pose.last().pose(), 0.26F, 0.48F, color, 155);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    /**
     * Uses the oriented but unscaled matrix. The beam stays 96 long while active; once spent, it
     * uses the entity's beam length, with a minimum of 0.25.
     */
    private static void renderAnnihilator(VertexConsumer out, Matrix4f matrix, SpellProjectileEntity entity,
            float partialTick) {
        boolean spent = entity.isAnnihilatorSpent();
        float length = spent ? Math.max(0.25F, entity.annihilatorBeamLength()) : 96.0F;
        float near = 0.0F;
        float far = length;
        // The entity's alpha is clamped to 0..1 before scaling. For example, 0.5 gives layer
        // alphas of 60, 105 and 128 from outermost to innermost.
        float alpha = Mth.clamp(entity.annihilatorBeamAlpha(partialTick), 0.0F, 1.0F);
        beamCross(out, matrix, near, far, 0.22F, 0x934CFF, Math.round(120.0F * alpha));
        beamCross(out, matrix, near, far, 0.082F, 0xD7C1FF, Math.round(210.0F * alpha));
        beamCross(out, matrix, near, far, 0.024F, 0xFFFFFF, Math.round(255.0F * alpha));
    }

    /**
     * A double cone along Z. Its tips are at ±length / 2, and its rim of sides points lies in XY
     * at z = 0, so 4 sides give a diamond cross-section. Each side is one quad running from the
     * back tip to the rim, the front tip and the next rim point.
     */
    private static void spindle(VertexConsumer out, Matrix4f matrix, float radius, float length, int sides, int color, int alpha) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        float back = -length * 0.5F;
        float front = length * 0.5F;
        for (int i = 0; i < sides; i++) {
            double a0 = Math.PI * 2.0 * i / sides;
            double a1 = Math.PI * 2.0 * (i + 1) / sides;
            float x0 = (float) Math.cos(a0) * radius;
            float y0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius;
            float y1 = (float) Math.sin(a1) * radius;
            vtx(out, matrix, 0.0F, 0.0F, back, r, g, b, alpha, 0.5F, 0.0F);
            vtx(out, matrix, x0, y0, 0.0F, r, g, b, alpha, 0.0F, 0.5F);
            vtx(out, matrix, 0.0F, 0.0F, front, r, g, b, alpha, 0.5F, 1.0F);
            vtx(out, matrix, x1, y1, 0.0F, r, g, b, alpha, 1.0F, 0.5F);
        }
    }

    /**
     * One flat kite-shaped quad in the y = 0 plane, reaching out to radius just behind the middle.
     */
    private static void plasmaVane(VertexConsumer out, Matrix4f matrix, float radius, float length, int color, int alpha) {
        quad(out, matrix, 0.05F, 0.0F, -length * 0.5F, radius, 0.0F, -length * 0.12F,
                0.08F, 0.0F, length * 0.5F, 0.0F, 0.0F, length * 0.18F, color, alpha);
    }

    /**
     * The second quad repeats the first corners in reverse order, lifted by 0.018. This gives a
     * blade with both faces while keeping them from fighting for depth.
     */
    private static void windBlade(VertexConsumer out, Matrix4f matrix, float radius, float length, int color, int alpha) {
        quad(out, matrix, 0.0F, 0.0F, -length * 0.5F, radius, 0.0F, -length * 0.15F,
                radius * 0.44F, 0.0F, length * 0.5F, 0.02F, 0.0F, length * 0.18F, color, alpha);
        quad(out, matrix, 0.02F, 0.018F, length * 0.18F, radius * 0.44F, 0.018F, length * 0.5F,
                radius, 0.018F, -length * 0.15F, 0.0F, 0.018F, -length * 0.5F, color, alpha);
    }

    /**
     * A flat kite in the y = 0 plane. It runs from z = -length to z = length × 0.25, so most of
     * the fin trails behind the centre.
     */
    private static void lanceFin(VertexConsumer out, Matrix4f matrix, float radius, float length, int color, int alpha) {
        quad(out, matrix, 0.0F, 0.0F, -length, radius, 0.0F, -length * 0.2F,
                0.0F, 0.0F, length * 0.25F, 0.0F, 0.0F, -length * 0.2F, color, alpha);
    }

    /**
     * Two crossed flat quads, one in the XZ plane and one in the YZ plane, running from near to
     * far. Together they make the beam look solid from any side.
     */
    private static void beamCross(VertexConsumer out, Matrix4f matrix, float near, float far, float radius, int color, int alpha) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        beamVertex(out, matrix, -radius, 0.0F, near, r, g, b, alpha, 0.0F, 0.0F);
        beamVertex(out, matrix, -radius, 0.0F, far, r, g, b, alpha, 0.0F, 1.0F);
        beamVertex(out, matrix, radius, 0.0F, far, r, g, b, alpha, 1.0F, 1.0F);
        beamVertex(out, matrix, radius, 0.0F, near, r, g, b, alpha, 1.0F, 0.0F);
        beamVertex(out, matrix, 0.0F, -radius, near, r, g, b, alpha, 0.0F, 0.0F);
        beamVertex(out, matrix, 0.0F, -radius, far, r, g, b, alpha, 0.0F, 1.0F);
        beamVertex(out, matrix, 0.0F, radius, far, r, g, b, alpha, 1.0F, 1.0F);
        beamVertex(out, matrix, 0.0F, radius, near, r, g, b, alpha, 1.0F, 0.0F);
    }

    /**
     * Takes the corners in order. Callers must give them around the outline, not crosswise, or the
     * quad twists.
     */
    private static void quad(VertexConsumer out, Matrix4f matrix, float ax, float ay, float az, float bx, float by, float bz,
            float cx, float cy, float cz, float dx, float dy, float dz, int color, int alpha) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        vtx(out, matrix, ax, ay, az, r, g, b, alpha, 0.0F, 0.0F);
        vtx(out, matrix, bx, by, bz, r, g, b, alpha, 0.0F, 1.0F);
        vtx(out, matrix, cx, cy, cz, r, g, b, alpha, 1.0F, 1.0F);
        vtx(out, matrix, dx, dy, dz, r, g, b, alpha, 1.0F, 0.0F);
    }

    /**
     * Every vertex is full-bright, has no overlay and uses a fixed up normal, so lighting never
     * changes how the shapes look.
     */
    private static void vtx(VertexConsumer out, Matrix4f matrix, float x, float y, float z, int r, int g, int b, int a, float u, float v) {
        out.addVertex(matrix, x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
    }

    private static void beamVertex(VertexConsumer out, Matrix4f matrix, float x, float y, float z,
            int r, int g, int b, int alpha, float u, float v) {
        vtx(out, matrix, x, y, z, r, g, b, alpha, u, v);
    }

    /**
     * Scales each channel by factor and leaves the alpha byte at 0. For example, 0x80C0FF × 0.62
     * gives channels 79, 119, 158. A factor in 0..1 keeps every channel within 0..255.
     */
    private static int darken(int color, float factor) {
        int r = Math.round(((color >> 16) & 0xff) * factor);
        int g = Math.round(((color >> 8) & 0xff) * factor);
        int b = Math.round((color & 0xff) * factor);
        return r << 16 | g << 8 | b;
    }

    @Override
    public ResourceLocation getTextureLocation(SpellProjectileEntity entity) {
        return TEXTURE;
    }
}
