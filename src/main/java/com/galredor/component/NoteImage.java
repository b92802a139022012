package com.galredor.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A picture pinned on a note page.
 *
 * <p>The PNG bytes are stored as a {@code byte[]} inside the component.
 * Rotation is in degrees, normalized to 0..360.
 */
public record NoteImage(
        byte[] png,
        float x,
        float y,
        float scale,
        float rotation,
        int nativeWidth,
        int nativeHeight
) {
    /**
     * Scale is a multiplier on BASE_SIZE; withScale keeps it within MIN_SCALE..MAX_SCALE.
     */
    public static final float DEFAULT_SCALE = 1.0f;
    public static final float MIN_SCALE = 0.2f;
    public static final float MAX_SCALE = 6.0f;

    /** Reference on-canvas size (px) at scale 1.0, measured from the longer side. */
    public static final int BASE_SIZE = 40;

    /**
     * Saved data holds the PNG as a Base64 string; network packets carry the raw bytes.
     */
    private static final Codec<byte[]> BYTES_CODEC = Codec.STRING.xmap(
            s -> Base64.getDecoder().decode(s),
            b -> Base64.getEncoder().encodeToString(b)
    );

    /**
     * Only withRotation and withScale normalize or clamp; decoded values are kept exactly as
     * stored. Entries without native sizes decode as BASE_SIZE by BASE_SIZE, which is square.
     */
    public static final Codec<NoteImage> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            BYTES_CODEC.fieldOf("png").forGetter(NoteImage::png),
            Codec.FLOAT.fieldOf("x").forGetter(NoteImage::x),
            Codec.FLOAT.fieldOf("y").forGetter(NoteImage::y),
            Codec.FLOAT.fieldOf("scale").forGetter(NoteImage::scale),
            Codec.FLOAT.optionalFieldOf("rotation", 0f).forGetter(NoteImage::rotation),
            Codec.INT.optionalFieldOf("native_width", BASE_SIZE).forGetter(NoteImage::nativeWidth),
            Codec.INT.optionalFieldOf("native_height", BASE_SIZE).forGetter(NoteImage::nativeHeight)
    ).apply(inst, NoteImage::new));

    // Native width and height travel packed into one int (16 bits each).
    public static final StreamCodec<RegistryFriendlyByteBuf, NoteImage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.byteArray(2_000_000).cast(),
            NoteImage::png,
            ByteBufCodecs.FLOAT,
            NoteImage::x,
            ByteBufCodecs.FLOAT,
            NoteImage::y,
            ByteBufCodecs.FLOAT,
            NoteImage::scale,
            ByteBufCodecs.FLOAT,
            NoteImage::rotation,
            ByteBufCodecs.INT,
            img -> (img.nativeWidth() << 16) | (img.nativeHeight() & 0xFFFF),
            (png, x, y, scale, rotation, packed) -> new NoteImage(
                    png, x, y, scale, rotation, (packed >>> 16) & 0xFFFF, packed & 0xFFFF)
    );

    /** Pictures compare by their bytes, so the same picture decoded twice is equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof NoteImage i && Arrays.equals(png, i.png) && Float.compare(x, i.x) == 0
                && Float.compare(y, i.y) == 0 && Float.compare(scale, i.scale) == 0
                && Float.compare(rotation, i.rotation) == 0 && nativeWidth == i.nativeWidth
                && nativeHeight == i.nativeHeight;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(png) + Objects.hash(x, y, scale, rotation, nativeWidth, nativeHeight);
    }

    public NoteImage withPosition(float nx, float ny) {
        return new NoteImage(png, nx, ny, scale, rotation, nativeWidth, nativeHeight);
    }

    /**
     * Clamped, e.g. 10 becomes 6.0 and 0.1 becomes 0.2.
     */
    public NoteImage withScale(float ns) {
        return new NoteImage(png, x, y, Math.max(MIN_SCALE, Math.min(MAX_SCALE, ns)),
                rotation, nativeWidth, nativeHeight);
    }

    public NoteImage withRotation(float degrees) {
        // Java's % keeps the sign of the dividend, so -90 stays -90 here and becomes 270 below;
        // 720 becomes 0.
        float normalized = degrees % 360f;
        if (normalized < 0) normalized += 360f;
        return new NoteImage(png, x, y, scale, normalized, nativeWidth, nativeHeight);
    }

    /** On-canvas width in pixels at this scale. Aspect preserved; screen-size independent. */
    public int widthPixels() {
        // The longer side gets BASE_SIZE * scale and the shorter side is scaled by the aspect
        // ratio. For example, 80x40 at scale 1.5 gives 60x30.
        if (nativeWidth >= nativeHeight) {
            return Math.max(1, Math.round(BASE_SIZE * scale));
        }
        // Never less than 1 pixel, so a thin image stays visible.
        return Math.max(1, Math.round(BASE_SIZE * scale * nativeWidth / nativeHeight));
    }

    /** On-canvas height in pixels at this scale. Aspect preserved; screen-size independent. */
    public int heightPixels() {
        if (nativeWidth >= nativeHeight) {
            return Math.max(1, Math.round(BASE_SIZE * scale * nativeHeight / nativeWidth));
        }
        return Math.max(1, Math.round(BASE_SIZE * scale));
    }
}
