package com.galredor.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One page's worth of content: an author name, typed text, zero or more
 * pinned images, and an optional freehand drawing.
 */
public record NotePage(String author, String text, List<NoteImage> images, byte[] drawing) {

    /**
     * The editor and the server's save handler hold a page to these limits. Of the codecs, only the
     * network codec below checks the text and image counts; the saved-data codec checks none.
     */
    public static final int MAX_TEXT_LENGTH = 4096;
    public static final int MAX_IMAGES = 6;
    public static final int MAX_IMAGE_BYTES = 1_800_000;

    /**
     * Blank text, no images and a zero-length drawing, so isEmpty() is true.
     */
    public static final NotePage EMPTY = new NotePage("", "", List.of(), new byte[0]);

    private static final Codec<byte[]> BYTES_CODEC = Codec.STRING.xmap(
            s -> Base64.getDecoder().decode(s),
            b -> Base64.getEncoder().encodeToString(b)
    );

    /**
     * A missing "drawing" decodes as an empty array rather than null, so drawing.length is always
     * safe after loading.
     */
    public static final Codec<NotePage> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("author").forGetter(NotePage::author),
            Codec.STRING.fieldOf("text").forGetter(NotePage::text),
            NoteImage.CODEC.listOf().fieldOf("images").forGetter(NotePage::images),
            BYTES_CODEC.optionalFieldOf("drawing", new byte[0]).forGetter(NotePage::drawing)
    ).apply(inst, NotePage::new));

    /**
     * Wire limits are 256 for the author, MAX_TEXT_LENGTH for the text, MAX_IMAGES images, and
     * 2,000,000 bytes for the drawing; a value over a limit is rejected.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NotePage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(256),
            NotePage::author,
            ByteBufCodecs.stringUtf8(MAX_TEXT_LENGTH),
            NotePage::text,
            NoteImage.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_IMAGES)),
            NotePage::images,
            ByteBufCodecs.byteArray(2_000_000).cast(),
            NotePage::drawing,
            NotePage::new
    );

    /** Pages compare by the drawing's bytes, so the same page decoded twice is equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof NotePage p && author.equals(p.author) && text.equals(p.text)
                && images.equals(p.images) && Arrays.equals(drawing, p.drawing);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hash(author, text, images) + Arrays.hashCode(drawing);
    }

    /** True when the page carries no text, no images and no drawing; the author is ignored. */
    public boolean isEmpty() {
        // Whitespace-only text counts as empty.
        return text.isBlank() && images.isEmpty() && drawing.length == 0;
    }
}
