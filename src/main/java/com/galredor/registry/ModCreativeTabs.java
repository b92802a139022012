/*
 * Registers one creative-mode tab under the galredor namespace, showing the mod's three items with
 * the journal as its icon.
 */
package com.galredor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    /**
     * Entries on this register exist only after the register itself is attached to the mod event
     * bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "galredor");

    /**
     * The icon is supplied lazily, so the journal item is looked up only when the tab is drawn,
     * not when the class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> GALREDOR_TAB =
            TABS.register("galredor", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.galredor"))
                    .icon(() -> new ItemStack(ModItems.JOURNAL.get()))
                    .displayItems((params, output) -> {
                        // Items appear in the tab in the order they are accepted here.
                        output.accept(ModItems.NOTE.get());
                        output.accept(ModItems.JOURNAL_COVER.get());
                        output.accept(ModItems.JOURNAL.get());
                    })
                    .build());
}
