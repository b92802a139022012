/*
 * Declares the two item data components the mod uses: a single note page and a journal's list of
 * pages.
 */
package com.galredor.registry;

import com.galredor.component.JournalPages;
import com.galredor.component.NotePage;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "galredor");

    /**
     * Marking a component persistent stores it with the world through its codec, and
     * networkSynchronized sends it to clients through its stream codec. Without the first the data
     * would be lost on save, and without the second clients would not see it.
     */
    public static final Supplier<DataComponentType<NotePage>> NOTE_PAGE =
            DATA_COMPONENTS.registerComponentType("note_page", builder -> builder
                    .persistent(NotePage.CODEC)
                    .networkSynchronized(NotePage.STREAM_CODEC));

    public static final Supplier<DataComponentType<JournalPages>> JOURNAL_PAGES =
            DATA_COMPONENTS.registerComponentType("journal_pages", builder -> builder
                    .persistent(JournalPages.CODEC)
                    .networkSynchronized(JournalPages.STREAM_CODEC));
}
