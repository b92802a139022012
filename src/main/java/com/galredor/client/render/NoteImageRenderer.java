package com.galredor.client.render;

import com.galredor.component.NoteImage;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Common rendering of note images (for both the editor and the reader).
 */
public final class NoteImageRenderer {
    private NoteImageRenderer() {}

    /**
     * Draws the image with its center at (x + widthPixels/2, y + heightPixels/2).
     * Rotation from the component is around the center. Does nothing if
     * the texture could not be read.
     */
    public static void draw(GuiGraphics graphics, NoteImage img, int x, int y) {
        // A null id means the PNG could not be turned into a texture, so nothing is drawn.
        ResourceLocation id = NoteImageTextures.getOrRegister(img.png());
        if (id == null) return;
        drawAt(graphics, id, img.nativeWidth(), img.nativeHeight(),
                img.widthPixels(), img.heightPixels(), img.rotation(), x, y);
    }

    /**
     * Draws a layer with the given native resolution at the ROTATED spot
     * on screen (without using GL state — via the GuiGraphics matrix).
     */
    public static void drawAt(GuiGraphics graphics, ResourceLocation id, int nativeW, int nativeH,
                              int displayW, int displayH, float rotationDegrees, int x, int y) {
        // Steps are ordered translate to centre, rotate, translate back, then scale, so rotation
        // pivots on the display centre. For example, native 200 shown at 100 gives a scale of 0.5.
        float cx = x + displayW / 2.0f;
        float cy = y + displayH / 2.0f;
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0);
        if (rotationDegrees != 0) {
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotationDegrees));
        }
        graphics.pose().translate(-displayW / 2.0f, -displayH / 2.0f, 0);
        float sx = (float) displayW / nativeW;
        float sy = (float) displayH / nativeH;
        graphics.pose().scale(sx, sy, 1);
        // The whole texture is used as the region, so it maps fully onto the scaled quad.
        graphics.blit(id, 0, 0, 0, 0, nativeW, nativeH, nativeW, nativeH);
        graphics.pose().popPose();
    }
}
