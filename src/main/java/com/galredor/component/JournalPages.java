package com.galredor.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The pages bound into a finished Journal item (and, while being bound, the
 * cover itself doubles as the accumulator). An empty instance is the default.
 */
public record JournalPages(List<NotePage> pages) {

    /** Hard cap on pages per journal. */
    public static final int MAX_PAGES = 15;

    public static final JournalPages EMPTY = new JournalPages(List.of());

    /**
     * Decoding rejects a list longer than MAX_PAGES, so a saved journal never loads with more than
     * 15 pages.
     */
    public static final Codec<JournalPages> CODEC = NotePage.CODEC.listOf(0, MAX_PAGES)
            .xmap(JournalPages::new, JournalPages::pages);

    /**
     * The wire format enforces the same cap of MAX_PAGES entries as the saved format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalPages> STREAM_CODEC = NotePage.STREAM_CODEC
            .apply(ByteBufCodecs.list(MAX_PAGES))
            .map(JournalPages::new, JournalPages::pages);

    public int size() {
        return pages.size();
    }
}
