// Stand-in for Minecraft's GuiGraphics: paints into a BufferedImage that the host can save as PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final Graphics2D graphics;
    private float[] shaderColor = { 1.0F, 1.0F, 1.0F, 1.0F };

    public GuiGraphics(BufferedImage image) {
        graphics = image.createGraphics();
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Ignores dropShadow, which in Minecraft adds a darker copy offset by one pixel.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        graphics.setColor(new Color(color, true));
        for (int index = 0; index < text.length(); index++) {
            graphics.drawString(String.valueOf(text.charAt(index)), x + index * Font.CHARACTER_WIDTH, y + 8);
        }
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Replaces the clip outright; Minecraft keeps a stack, intersecting each new area with the
        // previous one, and disableScissor pops it.
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        graphics.setClip(null);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        shaderColor = new float[] { red, green, blue, alpha };
    }

    // Draws the part (u, v, uWidth, vHeight) of a registered texture into the box (x, y, width, height), tinted by setColor.
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage source = Minecraft.getInstance().getTextureManager().getTexture(texture).getPixels().image();
        BufferedImage tinted = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_ARGB);
        tinted.createGraphics().drawImage(source, 0, 0, textureWidth, textureHeight, null);
        tinted = new RescaleOp(shaderColor, new float[4], null).filter(tinted, null);
        graphics.drawImage(tinted, x, y, x + width, y + height, (int) u, (int) v, (int) u + uWidth, (int) v + vHeight, null);
    }
}
