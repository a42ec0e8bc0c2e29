/** Stand-in for Minecraft's GuiGraphics (not served here): records the text it draws and the textures it blits, and otherwise draws nothing. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Records each string drawn and each texture blitted, with its tint as RRGGBB, for later reading.
 * Unlike Minecraft's GuiGraphics, nothing reaches the screen, and fill and renderOutline do
 * nothing at all, where the real class draws rectangles.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();
    private final List<String> blits = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;
    private final float[] color = {1f, 1f, 1f, 1f};

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Every string drawn so far, in order. */
    public List<String> drawnText() {
        return drawnText;
    }

    /** Every texture blitted so far, in order, as "PATH #RRGGBB" with the colour it was tinted. */
    public List<String> blits() {
        return blits;
    }

    private void blit(ResourceLocation texture) {
        blits.add(String.format("%s #%02x%02x%02x", texture.getPath(), Math.round(color[0] * 255), Math.round(color[1] * 255),
                Math.round(color[2] * 255)));
    }

    public void setColor(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    /** Draws text left-aligned; returns the x just past it. */
    public int drawString(Font font, String text, int x, int y, int color) {
        drawnText.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(texture);
    }
}
