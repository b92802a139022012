// Stand-in for the game's GuiGraphics, written for this project from the mod's calls: it draws with
// Java2D into an image the host can save, at a whole GUI scale, through the pose and the scissor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/**
 * Each draw opens a new Graphics2D through begin, so the pose and scissor in force at that moment
 * apply. Only the 2D affine part of the pose matrix is used, so depth and any tilt out of the
 * screen plane are dropped, though the game's renderer keeps them.
 */
public class GuiGraphics {
    private static final java.awt.Font TEXT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage target;
    private final int guiScale;
    private final PoseStack pose = new PoseStack();
    private Rectangle scissor;

    public GuiGraphics(BufferedImage target, int guiScale) {
        this.target = target;
        this.guiScale = guiScale;
    }

    public PoseStack pose() {
        return pose;
    }

    private Graphics2D begin() {
        Graphics2D g = target.createGraphics();
        g.scale(guiScale, guiScale);
        if (scissor != null) g.clip(scissor);
        Matrix4f m = pose.last();
        g.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = begin();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws the text in Font.CHAR_WIDTH steps; a colour without alpha draws opaque. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        Graphics2D g = begin();
        g.setFont(TEXT_FONT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int pass = dropShadow ? 0 : 1; pass < 2; pass++) {
            int offset = pass == 0 ? 1 : 0;
            g.setColor(new Color(pass == 0 ? (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2 : argb, true));
            for (int i = 0; i < text.length(); i++) {
                // Glyphs come from an AWT monospaced font placed in Font.CHAR_WIDTH steps, not
                // from the game's own font.
                g.drawString(String.valueOf(text.charAt(i)), x + offset + i * Font.CHAR_WIDTH, y + offset + 7);
            }
        }
        g.dispose();
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedText text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, FormattedText text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the region (u, v, width, height) of a texture of size textureWidth x textureHeight. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        BufferedImage image = Minecraft.getInstance().getTextureManager().getImage(texture);
        // A texture that cannot be found draws nothing here, whereas the game draws its
        // missing-texture pattern.
        if (image == null) return;
        float sx = (float) image.getWidth() / textureWidth;
        float sy = (float) image.getHeight() / textureHeight;
        Graphics2D g = begin();
        g.drawImage(image, x, y, x + width, y + height, Math.round(u * sx), Math.round(v * sy),
                Math.round((u + width) * sx), Math.round((v + height) * sy), null);
        g.dispose();
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // The one rectangle replaces any earlier scissor. The game keeps a stack that intersects
        // nested scissors, and disableScissor pops it.
        scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        scissor = null;
    }
}
