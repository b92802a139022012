// Stand-in for the game's TextureManager, written for this project from the mod's calls. An id that
// nothing registered is read from the classpath at assets/<namespace>/<path>.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<ResourceLocation, BufferedImage> resources = new HashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(ResourceLocation id) {
        textures.remove(id);
    }

    public DynamicTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }

    /** The pixels drawn for an id, or null when there are none. */
    public BufferedImage getImage(ResourceLocation id) {
        DynamicTexture texture = textures.get(id);
        return texture != null ? texture.getPixels().pixels() : resources.computeIfAbsent(id, TextureManager::read);
    }

    private static BufferedImage read(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : ImageIO.read(in);
        } catch (IOException e) {
            return null;
        }
    }
}
