// Stand-in for the game's NativeImage, written for this project from the mod's calls: decoded pixels.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage {
    private final BufferedImage pixels;

    private NativeImage(BufferedImage pixels) {
        this.pixels = pixels;
    }

    /** Decodes an image; bytes that are not a picture throw. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage pixels = ImageIO.read(in);
        if (pixels == null) throw new IOException("Not a readable image");
        return new NativeImage(pixels);
    }

    public BufferedImage pixels() {
        return pixels;
    }
}
