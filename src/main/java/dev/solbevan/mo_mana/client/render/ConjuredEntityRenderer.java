/*
 * Renders a conjured entity as a spinning crystal made of three diamond-shaped quads over a plain
 * white texture, drawn full-bright with an emissive translucent render type. render pushes one
 * pose, lifts it to about half the entity's height, spins and stretches it, then emits the facets,
 * turning and shrinking the pose between them before popping it.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.solbevan.mo_mana.entity.ConjuredEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class ConjuredEntityRenderer extends EntityRenderer<ConjuredEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");

    public ConjuredEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.25F;
        this.shadowStrength = 0.25F;
    }

    @Override
    public void render(ConjuredEntity entity, float yaw, float partialTick, PoseStack matrices,
                       MultiBufferSource consumers, int packedLight) {
        super.render(entity, yaw, partialTick, matrices, consumers, packedLight);
        int tint = entity.color();
        int red = (tint >> 16) & 0xFF;
        int green = (tint >> 8) & 0xFF;
        int blue = tint & 0xFF;
        // Size grows with the square root of power and is capped at 1.35; power 4 gives 0.38 + 2 ×
        // 0.18 = 0.74, and negative power counts as zero, giving 0.38.
        float size = (float) Math.min(1.35, 0.38 + Math.sqrt(Math.max(0.0, entity.power())) * 0.18);
        // The spin rate starts at 3 degrees per tick and rises by one for each step of the tier's
        // ordinal.
        float spin = (entity.tickCount + partialTick) * (3.0F + entity.tier().ordinal());
        VertexConsumer buffer = consumers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        matrices.pushPose();
        matrices.translate(0.0, entity.getBbHeight() * 0.52, 0.0);
        matrices.mulPose(Axis.YP.rotationDegrees(spin));
        // Height is stretched 1.35 times the width, so the diamond reads as an upright crystal.
        matrices.scale(size, size * 1.35F, size);
        facet(buffer, matrices.last().pose(), red, green, blue, 205);
        // Rotations stack on the same pose, so the second facet sits at 90° and the third at 135°,
        // also scaled down so the white core fits inside the tinted facets.
        matrices.mulPose(Axis.YP.rotationDegrees(90.0F));
        facet(buffer, matrices.last().pose(), red, green, blue, 165);
        matrices.mulPose(Axis.YP.rotationDegrees(45.0F));
        matrices.scale(0.62F, 0.72F, 0.62F);
        facet(buffer, matrices.last().pose(), 0xFF, 0xFF, 0xFF, 135);
        matrices.popPose();
    }

    /**
     * Emits one diamond in the local XY plane, 0.62 across and 0.78 tall from its centre, with UVs
     * at the texture's edge midpoints.
     */
    private static void facet(VertexConsumer buffer, Matrix4f pose, int red, int green, int blue, int alpha) {
        vertex(buffer, pose, 0.0F, 0.78F, 0.0F, red, green, blue, alpha, 0.5F, 0.0F);
        vertex(buffer, pose, -0.62F, 0.0F, 0.0F, red, green, blue, alpha, 0.0F, 0.5F);
        vertex(buffer, pose, 0.0F, -0.78F, 0.0F, red, green, blue, alpha, 0.5F, 1.0F);
        vertex(buffer, pose, 0.62F, 0.0F, 0.0F, red, green, blue, alpha, 1.0F, 0.5F);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, float z,
                               int red, int green, int blue, int alpha, float u, float v) {
        // Packed light 0xF000F0 is full block and sky light, so the crystal ignores the scene's
        // lighting.
        buffer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(ConjuredEntity entity) {
        return TEXTURE;
    }
}
