package com.galredor.client.render;

import com.galredor.Galredor;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Textures for the PNG pictures and drawings shown on note pages. Called on every frame, so each
 * distinct PNG content is decoded and registered once, and later calls only look up its id.
 */
public final class NoteImageTextures {
    private NoteImageTextures() {}

    /** Keyed by content; a null id marks bytes that failed to decode, so they are not tried again. */
    private static final Map<ByteBuffer, ResourceLocation> IDS = new HashMap<>();
    /** The same ids by array (arrays compare by identity), so a frame's lookups skip hashing bytes. */
    private static final Map<byte[], ResourceLocation> BY_ARRAY = new WeakHashMap<>();

    /** The texture id for these PNG bytes, registered on first use; null when they don't decode. */
    public static ResourceLocation getOrRegister(byte[] png) {
        if (BY_ARRAY.containsKey(png)) return BY_ARRAY.get(png);
        ByteBuffer key = ByteBuffer.wrap(png);
        if (!IDS.containsKey(key)) {
            ResourceLocation id = null;
            try {
                NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
                id = ResourceLocation.fromNamespaceAndPath(Galredor.MOD_ID, "note_image/" + IDS.size());
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
            } catch (Exception e) {
                Galredor.LOGGER.error("Failed to decode a note picture", e);
            }
            IDS.put(key, id);
        }
        BY_ARRAY.put(png, IDS.get(key));
        return IDS.get(key);
    }
}
