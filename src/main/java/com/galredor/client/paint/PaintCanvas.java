package com.galredor.client.paint;

import com.galredor.Galredor;
import com.galredor.client.render.NoteImageRenderer;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side paint controller for the drawing layer of a single page:
 * brush, eraser, color palette, and an eyedropper that samples the pixel
 * colour and ignores alpha, so the chosen colour is solid.
 * The canvas is stored as an ARGB PNG; transparency is alpha 0.
 */
public class PaintCanvas {

    public enum Tool { COLOR, ERASER, EYEDROPPER }

    /** Brush palette: the 7 preset pixel colours. */
    private static final int[] PALETTE = {
            0xFF1B1B1B, 0xFFFFFFFF, 0xFFD23C3C, 0xFF3CA94B,
            0xFF3C6BD2, 0xFF8B5A2B, 0xFFE0C13C
    };
    /**
     * SWATCH is the square size and SWATCH_STEP is the step between swatches, which leaves a 4 px
     * gap. The same layout is used by handlePaletteClick and renderPalette.
     */
    private static final int SWATCH = 16;
    private static final int SWATCH_STEP = 20;

    private final ResourceLocation previewId;
    private BufferedImage canvas;
    private Tool tool = Tool.COLOR;
    private int colorIndex = 0;
    /** The custom color from the eyedropper, always opaque; 0 = using the preset by index. */
    private int customColor = 0;
    /**
     * Time in milliseconds of the last preview upload, used to throttle uploads while dragging.
     */
    private long lastUpload = 0;

    public PaintCanvas(ResourceLocation previewId) {
        this.previewId = previewId;
    }

    /**
     * Sizes are clamped to at least 1 because BufferedImage rejects zero or negative sizes. A
     * stored drawing of a different resolution is stretched to fit, not cropped. If it fails to
     * decode, the canvas stays blank.
     */
    public void begin(int width, int height, byte[] existingPng) {
        this.canvas = new BufferedImage(Math.max(1, width), Math.max(1, height),
                BufferedImage.TYPE_INT_ARGB);
        if (existingPng != null && existingPng.length > 0) {
            try {
                BufferedImage existing = ImageIO.read(new ByteArrayInputStream(existingPng));
                if (existing != null) {
                    Graphics2D g = this.canvas.createGraphics();
                    g.drawImage(existing, 0, 0, this.canvas.getWidth(), this.canvas.getHeight(), null);
                    g.dispose();
                }
            } catch (Exception e) {
                Galredor.LOGGER.error("Failed to load existing drawing into the canvas", e);
            }
        }
        uploadPreview();
    }

    /**
     * An empty array is returned on failure, including when begin was never called. The reader
     * treats an empty array as "no drawing".
     */
    public byte[] commit() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(this.canvas, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            Galredor.LOGGER.error("Failed to encode drawing", e);
            return new byte[0];
        }
    }

    /**
     * Before begin these report 1, the same minimum begin enforces, so callers never scale by
     * zero.
     */
    public int width() { return this.canvas == null ? 1 : this.canvas.getWidth(); }
    public int height() { return this.canvas == null ? 1 : this.canvas.getHeight(); }

    /**
     * AlphaComposite.Clear writes alpha 0, which is how empty pixels are stored. A transparent
     * fill under the default composite would leave pixels unchanged.
     */
    public void clear() {
        if (this.canvas == null) return;
        Graphics2D g = this.canvas.createGraphics();
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        g.dispose();
        uploadPreview();
    }

    /**
     * Frees the preview texture; without this call it stays registered after the screen closes.
     */
    public void release() {
        Minecraft.getInstance().getTextureManager().release(this.previewId);
    }

    // --- Palette / input ---

    /** Processes a click on the palette. Returns true if a control was hit. */
    public boolean handlePaletteClick(double mouseX, double mouseY, int paletteX, int paletteY) {
        for (int i = 0; i < PALETTE.length; i++) {
            if (within(mouseX, mouseY, paletteX + i * SWATCH_STEP, paletteY)) {
                this.tool = Tool.COLOR;
                this.colorIndex = i;
                this.customColor = 0;
                return true;
            }
        }
        if (within(mouseX, mouseY, paletteX + PALETTE.length * SWATCH_STEP, paletteY)) {
            this.tool = Tool.ERASER;
            return true;
        }
        if (within(mouseX, mouseY, paletteX + (PALETTE.length + 1) * SWATCH_STEP, paletteY)) {
            this.tool = Tool.EYEDROPPER;
            return true;
        }
        return false;
    }

    private boolean within(double mx, double my, int x, int y) {
        // Edges are inclusive, so each hit box is 17x17. The 4 px gap still keeps neighbouring
        // boxes from overlapping.
        return mx >= x && mx <= x + SWATCH && my >= y && my <= y + SWATCH;
    }

    /**
     * Applies the brush, eraser, or eyedropper at the cursor. The brush
     * is round (filled circle). Right-click erases unless the eyedropper
     * is active.
     */
    public boolean paintAt(double mouseX, double mouseY, int canvasScreenX, int canvasScreenY, boolean rightButton) {
        if (this.canvas == null) return false;
        int px = (int) (mouseX - canvasScreenX);
        int py = (int) (mouseY - canvasScreenY);
        // A 3 px margin outside the canvas is accepted so a stroke along the edge still reaches
        // the border pixels. The 5 px brush spans px-2..px+2.
        if (px < -3 || py < -3 || px > this.canvas.getWidth() + 3 || py > this.canvas.getHeight() + 3) return false;
        // The eyedropper takes precedence over a right-click.
        if (this.tool == Tool.EYEDROPPER) {
            sampleColor(px, py);
            return true;
        }
        Graphics2D g = this.canvas.createGraphics();
        if (this.tool == Tool.ERASER || rightButton) {
            g.setComposite(AlphaComposite.Clear);
        } else {
            // The true flag keeps the alpha byte of the ARGB value instead of forcing it opaque.
            g.setColor(new Color(this.customColor != 0 ? this.customColor : PALETTE[this.colorIndex], true));
        }
        // Pure stroke control fills the true round 5 px disc; the default normalising would shift it
        // into a 4x4 square.
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.fillOval(px - 2, py - 2, 5, 5);
        g.dispose();
        long now = System.currentTimeMillis();
        // During a drag the preview is rebuilt at most once per 50 ms. finishStroke uploads the
        // final state.
        if (now - this.lastUpload > 50) {
            uploadPreview();
            this.lastUpload = now;
        }
        return true;
    }

    /**
     * The colour under the cursor: the pixel colour in RGB, with alpha
     * force-set to 255. An empty spot (alpha <= 10) is ignored and no
     * colour is picked.
     */
    private void sampleColor(int px, int py) {
        // Bounds are strict here because paintAt lets points up to 3 px outside the canvas
        // through.
        if (px < 0 || py < 0 || px >= this.canvas.getWidth() || py >= this.canvas.getHeight()) return;
        int argb = this.canvas.getRGB(px, py);
        // The unsigned shift gives alpha in 0..255 rather than a negative value.
        int alpha = argb >>> 24;
        if (alpha <= 10) return;
        // For example, 0x80D23C3C becomes 0xFFD23C3C, so the picked colour is always opaque.
        this.customColor = argb | 0xFF000000;
        this.tool = Tool.COLOR;
    }

    /** Updates the preview after releasing the mouse, outside of the throttle. */
    public void finishStroke() {
        uploadPreview();
    }

    /**
     * The canvas is round-tripped through PNG to obtain a NativeImage. If the upload fails, the
     * previously registered preview remains.
     */
    private void uploadPreview() {
        if (this.canvas == null) return;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(this.canvas, "png", out);
            NativeImage image = NativeImage.read(new ByteArrayInputStream(out.toByteArray()));
            Minecraft.getInstance().getTextureManager().register(this.previewId, new DynamicTexture(image));
        } catch (Exception e) {
            Galredor.LOGGER.error("Failed to update paint preview texture", e);
        }
    }

    // --- Render ---

    public void renderPalette(GuiGraphics g, Font font, int x, int y) {
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = x + i * SWATCH_STEP;
            g.fill(sx, y, sx + SWATCH, y + SWATCH, PALETTE[i]);
            // A preset is outlined only while no eyedropper colour overrides it.
            boolean selected = this.tool == Tool.COLOR && this.customColor == 0 && this.colorIndex == i;
            g.renderOutline(sx, y, SWATCH, SWATCH, selected ? 0xFFFFFFFF : 0xFF000000);
        }
        // Eraser — "E" icon (dark background)
        int eraserX = x + PALETTE.length * SWATCH_STEP;
        g.fill(eraserX, y, eraserX + SWATCH, y + SWATCH, 0xFF585858);
        g.renderOutline(eraserX, y, SWATCH, SWATCH, this.tool == Tool.ERASER ? 0xFFFFFFFF : 0xFF000000);
        g.drawCenteredString(font, "E", eraserX + SWATCH / 2, y + 4, 0xFFFFFFFF);
        // Eyedropper — "P" icon, background is the currently picked color
        int pipetteX = x + (PALETTE.length + 1) * SWATCH_STEP;
        g.fill(pipetteX, y, pipetteX + SWATCH, y + SWATCH,
                this.customColor != 0 ? this.customColor : 0xFF888888);
        g.renderOutline(pipetteX, y, SWATCH, SWATCH, this.tool == Tool.EYEDROPPER ? 0xFFFFFFFF : 0xFF000000);
        g.drawCenteredString(font, "P", pipetteX + SWATCH / 2, y + 4, 0xFFFFFFFF);
    }

    /** The total width of the palette row. */
    public int paletteWidth() {
        // The width spans 9 slots minus the trailing gap, so (7 + 2) * 20 - 4 = 176.
        return (PALETTE.length + 2) * SWATCH_STEP - 4;
    }

    /**
     * Renders the canvas stretched to the given display size (the display
     * size differs from the native resolution; we scale).
     */
    public void renderCanvas(GuiGraphics g, int x, int y, int displayW, int displayH) {
        if (this.canvas == null) return;
        // Rotation is 0 and the native size is passed so the layer is scaled to the display size.
        NoteImageRenderer.drawAt(g, this.previewId,
                this.canvas.getWidth(), this.canvas.getHeight(),
                displayW, displayH, 0, x, y);
    }
}
