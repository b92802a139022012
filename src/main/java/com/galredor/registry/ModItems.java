/*
 * Registers the three items under the galredor namespace and sets their stack sizes and default
 * components.
 */
package com.galredor.registry;

import com.galredor.component.JournalPages;
import com.galredor.component.NotePage;
import com.galredor.item.JournalCoverItem;
import com.galredor.item.JournalItem;
import com.galredor.item.NoteItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "galredor");

    /**
     * Notes stack up to 15 and carry an empty page by default. This is why the save handler splits
     * one note off when a stack holds more than one.
     */
    public static final DeferredHolder<Item, NoteItem> NOTE =
            ITEMS.register("note", () -> new NoteItem(new Item.Properties()
                    .stacksTo(15)
                    .component(ModDataComponents.NOTE_PAGE.get(), NotePage.EMPTY)));

    /**
     * Covers do not stack and start with an empty page list, so each cover keeps its own pages.
     */
    public static final DeferredHolder<Item, JournalCoverItem> JOURNAL_COVER =
            ITEMS.register("journal_cover", () -> new JournalCoverItem(new Item.Properties()
                    .stacksTo(1)
                    .component(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY)));

    /**
     * The journal gets no default component here.
     */
    public static final DeferredHolder<Item, JournalItem> JOURNAL =
            ITEMS.register("journal", () -> new JournalItem(new Item.Properties()
                    .stacksTo(1)));
}
